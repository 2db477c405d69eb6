/*
 * App-wide error log. addLog turns an exception into one line holding the app version, Android
 * release, device model, message and stack trace. In debuggable builds it shows that line as a
 * toast. It also posts the line with the device imei to the add_applog service on a background
 * thread, writes it to logcat and appends it to a daily text file. mContext must be set before the
 * first call, because the version lookup and the debug check both read it.
 */
package cn.wellevex.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 日志管理
 */

@SuppressLint("SdCardPath")
public class Logs {
	public static boolean isFileLog = true;
	public static String LogFileName = "";
	private static String SAVE_PATH = "";
	/**
	 * When this is null, getPackageInfo throws a NullPointerException that the outer catch in
	 * addLog only prints, so nothing is logged.
	 */
	public static Context mContext;
	static String tag = "Logs";
	
	public static void addLog(String currentTag, Exception ex){
		try{
			PackageInfo pinfo = getPackageInfo(mContext);
		    StringBuffer stringBuffer = new StringBuffer();
		    stringBuffer.append("Version:" + pinfo.versionName + " " + pinfo.versionCode + " ");
		    stringBuffer.append("Android:" + Build.VERSION.RELEASE + " " + Build.MODEL + " ");
		    stringBuffer.append("Exception:" + ex.getMessage() + " ");
		    StackTraceElement[] elements = ex.getStackTrace();
		    for (int i = 0; i < elements.length; i++) {
		        stringBuffer.append(elements[i].toString() + " ");
		    }
		    String logStr = "error " + stringBuffer.toString();
		    if(logStr.equalsIgnoreCase("")) logStr = "null";
		    
		    if(isDebug(mContext)){
		    	MessageBox(logStr);
		    }
		    
		    //上传日志到服务
		    final String finalLogStr = logStr;
		    new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Gives the worker thread a Looper, so callees that need one can run on it.
					Looper.prepare();
					try{
						JSONObject json = new JSONObject();
						json.put("imei", StaticClass.imei);
						json.put("log", finalLogStr);
						
						String data = StaticClass.LoadDataByService("add_applog", "param", json.toString());
						
						// The reply is parsed but its result is not used. Any failure in this
						// thread is dropped.
						new JSONObject(data).getString("result");
					}
					catch(Exception e){
					}
				}
			}).start();
		    //输出日志
		    log(currentTag, logStr);
			//输出日志文件
			if(isFileLog){
				File logfile = checkLogFileIsExist();
				if(logfile == null) return;
				
				FileOutputStream fos = null;
				
				try {
					fos = new FileOutputStream(logfile,true);
					// Each entry is one GBK-encoded line, with time, tag and content joined by
					// semicolons. The file is opened in append mode, so earlier entries of the day
					// stay.
					fos.write(("time:" + Times.getshortTimes() + ";flag:" + currentTag + ";content=" + logStr).getBytes("gbk"));
					fos.write("\r\n".getBytes("gbk"));
				} catch (FileNotFoundException e) {
					// Not passed to addLog, which would try the same file again without end.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally {
					try {
						if(fos != null) fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		catch(Exception exception){
			exception.printStackTrace();
		}
	}
	
	private static boolean isDebug(Context context) {
		try{
			ApplicationInfo info= context.getApplicationInfo();
			// The flag follows the manifest's debuggable setting. A null context makes this return
			// false, so no toast is shown.
			return ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}
		catch(Exception ex){
			return false;
		}
	} 
	
	/*
	 * 获得应用程序的版本名称和版本号
	 */
	private static PackageInfo getPackageInfo(Context ctx) {
		PackageInfo pinfo = null;
		try {
			pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			addLog(tag, e);
		}
		if(pinfo == null) pinfo = new PackageInfo();
		return pinfo;
	} 
	
    /** 
     * @Description 检查日志文件是否存在 
     * @return File 
     */  
    @SuppressLint("SimpleDateFormat")
	private static File checkLogFileIsExist() {
        // SAVE_PATH is reset on every file write, and it is the folder isLogExist and deleteLog
        // list. deleteLog therefore only reaches the folder once addLog has got this far in the
        // current process.
        SAVE_PATH = StaticClass.getSdCardPath(mContext)+"CloudTide/log/";
        File path =  new File(SAVE_PATH);
        File file = path;
        try {                           
            if (!path.exists()) {                   
                path.mkdirs();                    
            }                   
            // One file per local day, named by the yyyy-MM-dd pattern plus .txt. LogFileName keeps
            // the path of the last one.
            String logName =  new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            file = new File(SAVE_PATH + logName+".txt");
            LogFileName = file.getAbsolutePath();
            if (!isLogExist(file)) {                      
                try {                           
                    file.createNewFile();                   
                } catch (IOException e) {                             
                    e.printStackTrace();                    
                }               
            } 
        } catch (Exception e) { } 
		return file;
    }  
    
    /** 
     * @Description 日志是否存在 
     * @param file
     * @return boolean 
     */  
    private static boolean isLogExist(File file) {       
    	boolean isExist = false;
        try {
			File[] logs = new File(SAVE_PATH).listFiles();
			// Names are compared after trimming and without regard to case.
			for(int i = 0;i<logs.length;i++){
				String temp =  logs[i].getName().trim();
				if(temp.equalsIgnoreCase(file.getName())) return true;	
			}
		} catch (Exception e) {
			// An unreadable folder lists as null. addLog would come back here without end.
			e.printStackTrace();
		}
        return isExist;  
    }  
   
    /**
     * 删除所有的日志 
     */
    public static void deleteLog(){
    	try {
			File[] logs = new File(SAVE_PATH).listFiles();
			// deleteOnExit asks for a second attempt at process end for any file the plain delete
			// could not remove.
			for(int i = 0;i<logs.length;i++){
				logs[i].delete();
				logs[i].deleteOnExit();
			}
		} catch (Exception e) {
			addLog(tag, e);
		}
    }
	
	/*
	 * 输出日志
	 */
	public static void log(String tag,String content){
		
		try{
			Log.e(tag, content);
		}
		catch(Exception ex){
			addLog(Logs.tag, ex);
		}
	}
	
	private static void MessageBox(String message){
		ToastUtils.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	static long	olddata = 0;
}
