/*
 * Builds a settings screen whose rows clear the cache, show or delete today's log file, open the
 * head-image and nickname editors, flip the in-memory user VIP flag, and switch three
 * configuration options. Everything is wired inside onCreate, and every handler logs its
 * exceptions through Logs with the shared tag instead of letting them escape. The three toggles
 * take their starting state from StaticClass.config and only then get listeners, and each later
 * change goes to set_config, which sends it to a service on a new thread. Non-admin users see only
 * the cache, head-image and nickname rows.
 */
package cn.wellevex.seawave;

import android.com.seawave.R;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.CacheFile;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.StaticClass;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

	/**
	 * Tag passed to Logs.addLog by every catch block in this class, including those in the
	 * listeners and the worker thread.
	 */
	String tag = "SettingActivity";
	LinearLayout btn_cache;
	LinearLayout btn_log;
	LinearLayout btn_headimg;
	LinearLayout btn_nickname;
	LinearLayout btn_logdel;
	LinearLayout btn_vip;
	LinearLayout btn_novip;
	
	LinearLayout btn_applock;
	LinearLayout btn_mmpic;
	LinearLayout btn_mmimg;
	
	ToggleButton togg_applock;
	ToggleButton togg_mmpic;
	ToggleButton togg_mmimg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any listener is created, because the handlers and set_config use mContext for
		// dialogs, intents and the SD card path.
		mContext = SettingActivity.this;
		setContentView(R.layout.activity_setting);
		// Any exception in this block is logged and ends the setup early, so the views after the
		// failing step get no listener and no admin-based hiding.
		try {
			
			iniNav(1, 1, 1, "设置");
			
			// 小米统计
			MiStatInterface.recordCountEvent("界面", "设置界面");
			
			btn_cache = (LinearLayout)this.findViewById(R.id.btn_cache);
			btn_cache.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The dialog is shown and dismissed on the main thread around a
						// synchronous clear. If Clear throws, dismissProgressDialog and the
						// success message are skipped and only the log entry remains.
						showProgressDialog(mContext, "清理缓存文件");
						CacheFile.Clear(mContext);
						dismissProgressDialog();
						MessageBox("缓存文件清理成功");
					} catch (Exception ex) {
						Logs.addLog(tag, ex);
					}
				}
			});
			
			btn_log = (LinearLayout)this.findViewById(R.id.btn_log);
			btn_log.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Only today's log is reachable: the name is the current date in
						// yyyy-MM-dd form plus ".txt", under CloudTide/log/ below the path from
						// getSdCardPath.
						String time = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
						
						File file = new File(StaticClass.getSdCardPath(mContext) + "CloudTide/log/" + time + ".txt");
						if (!file.exists()) {
							MessageBox("日志文件不存在");
							return;
						}
						
						// The file is passed to TextWatcherActivity as the intent's data URI
						// rather than as an extra.
						Uri uri = Uri.fromFile(file);   
						Intent intent = new Intent(mContext, TextWatcherActivity.class);
						intent.setData(uri);
						startActivity(intent);
					} catch (Exception ex) {
						Logs.addLog(tag, ex);
					}
				}
			});
			
			btn_logdel = (LinearLayout)this.findViewById(R.id.btn_logdel);
			btn_logdel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Uses the same date-based path as the view button, so it removes only
						// today's file.
						String time = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
						File file = new File(StaticClass.getSdCardPath(mContext) + "CloudTide/log/" + time + ".txt");
						// The result of delete() is ignored, and the success message appears
						// whether or not a file was there.
						if (file.exists()) file.delete();
						MessageBox("日志文件删除成功");
					} catch (Exception ex) {
						Logs.addLog(tag, ex);
					}
				}
			});
			
			btn_headimg = (LinearLayout)this.findViewById(R.id.btn_headimg);
			btn_headimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Login is checked before VIP, so a logged-out user gets the message and
						// never the VIP prompt from showVip.
						if (!StaticClass.isLogin()) {
							MessageBox("未检测到用户信息");
							return;
						}
						
						if (!StaticClass.isVip()) {
							StaticClass.showVip(mContext);
							return;
						}
						
						Intent intent = new Intent(mContext, HeadImgActivity.class);
						startActivity(intent);
					} catch (Exception ex) {
						Logs.addLog(tag, ex);
					}
				}
			});
			
			btn_nickname = (LinearLayout)this.findViewById(R.id.btn_nickname);
			btn_nickname.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (!StaticClass.isLogin()) {
							MessageBox("未检测到用户信息");
							return;
						}
						
						if (!StaticClass.isVip()) {
							StaticClass.showVip(mContext);
							return;
						}
						
						Intent intent = new Intent(mContext, NickNameActivity.class);
						startActivity(intent);
					} catch (Exception ex) {
						Logs.addLog(tag, ex);
					}
				}
			});
			
			btn_vip = (LinearLayout)this.findViewById(R.id.btn_vip);
			btn_vip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Changes only the StaticClass.user fields in memory, and no service call
						// is made.
						StaticClass.user.isvip = "1";
						StaticClass.user.vipdate = "测试";
						StaticClass.user.vipenddate = "测试";
						MessageBox("完成");
					} catch (Exception ex) {
						Logs.addLog(tag, ex);
					}
				}
			});
			
			btn_novip = (LinearLayout)this.findViewById(R.id.btn_novip);
			btn_novip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Resets only isvip, leaving the vipdate and vipenddate written by the
						// other button in place.
						StaticClass.user.isvip = "0";
						MessageBox("完成");
					} catch (Exception ex) {
						Logs.addLog(tag, ex);
					}
				}
			});
			
			// 应用加锁
			btn_applock = (LinearLayout)this.findViewById(R.id.btn_applock);
			togg_applock = (ToggleButton)this.findViewById(R.id.togg_applock);
			btn_mmpic = (LinearLayout)this.findViewById(R.id.btn_mmpic);
			togg_mmpic = (ToggleButton)this.findViewById(R.id.togg_mmpic);
			btn_mmimg = (LinearLayout)this.findViewById(R.id.btn_mmimg);
			togg_mmimg = (ToggleButton)this.findViewById(R.id.togg_mmimg);
			
			// 默认值: set before the listeners, so opening the screen sends nothing
			if (StaticClass.config.get("app_lock").equalsIgnoreCase("1")) {
				togg_applock.setChecked(true);
			} else {
				togg_applock.setChecked(false);
			}
			
			if (StaticClass.config.get("mm_pic").equalsIgnoreCase("1")) {
				togg_mmpic.setChecked(true);
			} else {
				togg_mmpic.setChecked(false);
			}
			
			if (StaticClass.config.get("mm_img").equalsIgnoreCase("1")) {
				togg_mmimg.setChecked(true);
			} else {
				togg_mmimg.setChecked(false);
			}
			
			// Each user toggle starts its own request thread, so rapid switching sends one request
			// per change.
			togg_applock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					set_config("app_lock", isChecked);
				}
			});
			
			togg_mmpic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					set_config("mm_pic", isChecked);
				}
			});
			
			togg_mmimg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					set_config("mm_img", isChecked);
				}
			});
			
			// Hides all debug and configuration rows for non-admins. The listeners above stay
			// attached to the hidden views.
			if (!StaticClass.isAdmin()) {
				btn_log.setVisibility(View.GONE);
				btn_logdel.setVisibility(View.GONE);
				btn_vip.setVisibility(View.GONE);
				btn_novip.setVisibility(View.GONE);
				btn_applock.setVisibility(View.GONE);
				btn_mmpic.setVisibility(View.GONE);
				btn_mmimg.setVisibility(View.GONE);
			}
			
		} catch (Exception ex) {
			Logs.addLog(tag, ex);
		}
	}
	
    /**
     * 应用配置服务
     */
    private void set_config(final String name, final boolean value) {
		// Runs on a worker thread: the service call may not be made on the main thread.
		new Thread(new Runnable() {
			public void run() {
				// Gives the worker thread a Looper, which Android requires on a thread before it
				// creates a Handler, as UI helpers such as MessageBox may need.
				Looper.prepare();
				try {
					JSONObject params = new JSONObject();
					// Sends a single "name=0|1" pair, for example turning mm_pic on posts
					// {"data":"mm_pic=1"}.
					params.put("data", name + "=" + (value ? "1" : "0"));
					String result = StaticClass.LoadDataByService("config_set", "param", params.toString());
					JSONObject json = new JSONObject(result);
					// A reply without a "result" key throws a JSONException, which is logged
					// without any message to the user. Any other value shows "失败".
					if (json.getString("result").equalsIgnoreCase("success")) {
						MessageBox("完成");
					} else {
						MessageBox("失败");
					}
				} catch (Exception ex) {
					Logs.addLog(tag, ex);
				}
			}
		}).start();
    }
	
}
