/*
 * Base fragment with the same toast and wait-dialog helpers as the activity base. Each helper
 * posts a numbered message to handlerMsg, so the UI work runs on the handler's thread in posting
 * order. The class also unwraps a context to its Activity. It reports page start and end to the
 * statistics SDK as the fragment resumes and pauses.
 */
package cn.wellevex.classes;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class BaseFragment extends Fragment{
	/**
	 * Context the handler uses to build toasts and the WaitDialog.
	 */
	public Context mContext;
	public WaitDialog dialog;
	String tag="BaseFragment";
	/**  Toast提示*/
	public void MessageBox(String msg) {
		Message msgMain= new Message();
		msgMain.what=0;
		// The toast text travels in a Bundle under the key data, which case 0 reads back; the
		// dialog requests carry their text in msg.obj instead.
		Bundle b=new Bundle();
		b.putString("data", msg);
		msgMain.setData(b);
		handlerMsg.sendMessage(msgMain);  
	}
	/** 显示带进度的加载对话框*/
	public void showProgressDialog(Context context,String msg){
 		Message msgMain= new Message();
		msgMain.what=1;
		msgMain.obj=msg;
		handlerMsg.sendMessage(msgMain);
	}	 
	/** 关闭加载对话框*/
	public void dismissProgressDialog() {
 		Message msgMain= new Message();
		msgMain.what=2;
		handlerMsg.sendMessage(msgMain);
	}
	/** 更新加载对话框文字*/
	public void updateProgressDialog(String msg) {
		Message msgMain= new Message();
		msgMain.what=3;
		msgMain.obj=msg;
		handlerMsg.sendMessage(msgMain);
	}
	/**
	 * 主线程消息处理：0 Toast提示，1 显示加载对话框，2 关闭加载对话框，3 更新加载对话框文字
	 */
	Handler handlerMsg = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 0: { /* MessageBox */
						Bundle b =msg.getData();
						String str = b.getString("data");
						ToastUtils.makeText(mContext, str,Toast.LENGTH_SHORT).show();
					}
					break;
					case 1:{ /** 显示带进度的加载对话框*/
						//判断dialog是否初始化
						//如果dialog已经被初始化 且 正显示则把他关闭
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
						//清空
						if (dialog != null) {
							dialog = null;
						}
						if (dialog == null) {
							dialog = new WaitDialog(mContext);
							dialog.setText((String)msg.obj);
							dialog.show();
						}
					}    break;
					case 2:{/** 关闭加载对话框*/
						if (dialog != null) {
							if(dialog.isShowing()){
								dialog.dismiss();
							}
							dialog = null;
						}
					}    break;
					case 3:{   /** 更新加载对话框文字*/
						// Unlike the activity's handler, an existing dialog is retexted through
						// updateText even when it is not showing.
						if (dialog != null) {
							dialog.updateText((String)msg.obj);
						}
					}    break;
					default:
						break;
				}
			} catch (Exception e) {				
				Logs.addLog(tag, e);
			}
			// The base handling runs after the switch, including when a case threw and was logged.
			super.handleMessage(msg);
		}
	};
	public Activity getActivity(Context context) {
		Activity ret=null;
		try{
			// Peels nested ContextWrapper layers until an Activity appears. A chain ending in a
			// non-wrapper context, such as the application context's base, leaves ret null.
			while (!(context instanceof Activity) && context instanceof ContextWrapper) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			if(context instanceof Activity){
				ret=(Activity)context;
			}
		}catch(Exception ex){Logs.addLog(tag, ex);		}
		return ret;
	}
	@Override
	public void onResume() {
		super.onResume();
		try {
			// This is the Fragment's own no-argument getActivity, not the unwrapping overload
			// above.
			MiStatInterface.recordPageStart(getActivity(), "Fragment");
		} catch (Exception e) {
			Logs.addLog(tag, e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			MiStatInterface.recordPageEnd();
		} catch (Exception e) {
			Logs.addLog(tag, e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
