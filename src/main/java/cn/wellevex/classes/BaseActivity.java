/*
 * Base activity for the app's screens. On creation it registers with the application's activity
 * list and tints the status bar. Whenever it regains focus without a network connection, it
 * replaces itself with NetActivity. Toast and wait-dialog requests are not run directly: each is
 * posted as a numbered message to handlerMain, which does the UI work on the thread that built the
 * activity. That is why callers on worker threads can use these methods. The dialog field is the
 * state those messages create, retext and dismiss.
 */
package cn.wellevex.classes;

import android.com.seawave.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.wellevex.seawave.NetActivity;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.text.NumberFormat;

public class BaseActivity extends AppCompatActivity {
	/**
	 * Context that handlerMain and onWindowFocusChanged use for toasts, new dialogs and the
	 * connectivity check, instead of this.
	 */
	public Context mContext;
	String tag="BaseActivity";
	/**
	 * Within this class only handlerMain assigns this field, so changes to the dialog happen in
	 * message order on the handler's thread.
	 */
	public WaitDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and any setContentView, since window features cannot be
		// requested once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		try {
			SysApplication.getInstance().addActivity(this);
			StatusBarCompat.compat(this, getResources().getColor(R.color.mainblue));
		} catch (Exception e) {
			Logs.addLog(tag,e);
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Checked on each focus gain, so returning to this screen while offline also redirects;
		// finish keeps Back from reopening it.
		if (hasFocus){
			try {
				if(!StaticClass.isConnected(mContext)){
					Intent intent=new Intent(mContext, NetActivity.class);
					startActivity(intent);
					finish();
				}
			} catch (Exception e) {
				Logs.addLog(tag,e);
			}
		}
	}

	/**  Toast提示*/
	public void MessageBox(String str) {
		Message msg= new Message();
		msg.what=0;
		msg.obj=str;
		handlerMain.sendMessage(msg);
	}
	/**  Toast提示*/
	public void MessageBoxLong(String str) {
		Message msg= new Message();
		msg.what=1;
		msg.obj=str;
		handlerMain.sendMessage(msg);
	}

	/** 显示带进度的加载对话框*/
	public void showProgressDialog(Context context,String text){
		Message msg= new Message();
		msg.what=2;
		msg.obj=text;
		handlerMain.sendMessage(msg);
	}

	/** 关闭加载对话框*/
	public void dismissProgressDialog() {
		Message msg= new Message();
		msg.what=3;
		handlerMain.sendMessage(msg);
	}

	/** 更新加载对话框文字*/
	public void updateProgressDialog(String text) {
		Message msg= new Message();
		msg.what=4;
		msg.obj=text;
		handlerMain.sendMessage(msg);
	}

	/** 初始化页面导航栏*/
	public void iniNav(int isLeftBtn,int isTitle,int isRightBtn,String title){
		// A flag of 0 hides that element with INVISIBLE, which keeps its layout space; any other
		// value leaves it as laid out. If the layout lacks one of these ids, the null view throws
		// and the remaining steps are skipped, with only a log entry.
		try{
			Button btn_nav_back=(Button)findViewById(R.id.btn_nav_back);
			TextView txt_nav_title=(TextView)findViewById(R.id.txt_nav_title);
			Button btn_nav_close=(Button)findViewById(R.id.btn_nav_close);
			if(isLeftBtn==0){btn_nav_back.setVisibility(View.INVISIBLE);}
			if(isTitle==0){txt_nav_title.setVisibility(View.INVISIBLE);}
			if(isRightBtn==0){btn_nav_close.setVisibility(View.INVISIBLE);}
			btn_nav_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			txt_nav_title.setText(title);
			btn_nav_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}catch(Exception ex){
			Logs.addLog(tag, ex);
		}
	}

	public  String percent(int count,int spend_count){
		NumberFormat num_fmt=NumberFormat.getPercentInstance();
		// For count 4 and spend_count 1 the ratio is 0.25, formatted as 25% in the default locale.
		// Because the division is in float, count 0 gives Infinity or NaN, not an exception.
		float b=0;
		try {
			num_fmt.setMinimumFractionDigits(0);
			b=(float) spend_count / count;
		}catch(Exception ex){
			Logs.addLog(tag, ex);
		}
		return num_fmt.format(b);
	}	/**
	 * 主线程消息处理：0 短Toast，1 长Toast，2 显示加载对话框，3 关闭加载对话框，4 更新加载对话框文字
	 */
	Handler handlerMain = new Handler() {
		// The no-argument Handler binds to the looper of the thread constructing the activity, so
		// the cases below run there in arrival order.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
					case 0:{ /* MessageBox */
						String str=(String)msg.obj;
						ToastUtils.makeText(mContext, str,Toast.LENGTH_SHORT).show();
					}
					break;
					case 1:{ /* MessageBox Long */
						String str=(String)msg.obj;
						ToastUtils.makeText(mContext, str,Toast.LENGTH_LONG).show();
					}break;
					case 2:{ /** 显示带进度的加载对话框*/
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
						// Both checks above leave dialog null, so every show request replaces any
						// earlier dialog with a fresh one holding the new text.
						if (dialog == null) {
							dialog = new WaitDialog(mContext);
							dialog.setText((String)msg.obj);
							dialog.show();
						}
					}    break;
					case 3:{/** 关闭加载对话框*/
						if (dialog != null) {
							if(dialog.isShowing()){
								dialog.dismiss();
							}
							dialog = null;
						}
					}    break;
					case 4:{   /** 更新加载对话框文字*/
						// Updates are dropped while no dialog is showing, so one handled before
						// its show message has no effect.
						if (dialog != null && dialog.isShowing()) {
							dialog.setText((String) msg.obj);
						}
					}    break;
				}
			} catch (Exception e) {
				Logs.addLog(tag, e);
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Paired with recordPageEnd in onPause so the statistics SDK times each visible period
			// under the label Activity.
			MiStatInterface.recordPageStart(this, "Activity");
		} catch (Exception e) {
			Logs.addLog(tag, e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			MiStatInterface.recordPageEnd();
		} catch (Exception e) {
			Logs.addLog(tag, e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
