package cn.wellevex.classes;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/**
 * One reused Toast: each call replaces the text of the Toast already showing instead of queueing
 * another one. A Toast is tied to the thread that makes it, so the reused one belongs to the main
 * thread; a call from a worker thread (which must have called Looper.prepare) gets a fresh Toast.
 */
public class ToastUtils {
    private static Toast toast;
    private static Context toastContext;

    public static synchronized Toast makeText(Context context, String text, int duration) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) appContext = context;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return Toast.makeText(appContext, text, duration);
        }
        if (toast == null || toastContext != appContext) {
            toast = Toast.makeText(appContext, text, duration);
            toastContext = appContext;
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        return toast;
    }
}
