/*
 * Handles a WeChat SDK result delivered to this activity. On creation the intent goes to the
 * shared iwxapi, whose response callback calls Resp, which closes the screen, first showing a
 * message if authorization was denied or cancelled.
 */
package cn.wellevex.seawave.wxapi;

import android.os.Bundle;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.StaticClass;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity {


	private String tag = "WXEntryActivity";


	private String unionid;
	private String openid;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// StaticClass.iwxapi must already be set before this activity starts, because it is
		// dereferenced here.
		StaticClass.iwxapi.handleIntent(getIntent(), new IWXAPIEventHandler() {
			@Override
			public void onReq(BaseReq baseReq) {

			}

			@Override
			public void onResp(BaseResp baseResp) {
				Resp(baseResp);
			}
		});
	}

	public void Resp(BaseResp baseResp) {
		// Any other error code matches no case, so the activity stays open.
		switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				MessageBox("拒绝授权");
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				MessageBox("取消授权");
				finish();
				break;
			case BaseResp.ErrCode.ERR_OK:
				finish();
				break;
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
	}


}
