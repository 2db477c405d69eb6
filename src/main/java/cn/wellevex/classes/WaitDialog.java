package cn.wellevex.classes;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small progress dialog: a spinning ProgressBar with a line of text beside it. Its view is built
 * in code, so it needs no layout of its own. Back closes it; a touch outside does not.
 */
public class WaitDialog extends Dialog {
    static String tag = "WaitDialog";
    public ProgressBar progressBar;
    public TextView txt_text;

    public WaitDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        layout.setBackgroundDrawable(bg);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        int size = (int) (36 * density);
        layout.addView(progressBar, new LinearLayout.LayoutParams(size, size));

        txt_text = new TextView(context);
        txt_text.setTextColor(Color.DKGRAY);
        txt_text.setTextSize(16);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = pad;
        layout.addView(txt_text, lp);

        setContentView(layout);
        setCanceledOnTouchOutside(false);
        try {
            // The rounded white panel replaces the window's own frame.
            getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    /** Sets the text shown beside the spinner. */
    public void setText(String text) {
        txt_text.setText(text);
    }

    /** Replaces the text, whether or not the dialog is showing. */
    public void updateText(String text) {
        setText(text);
    }
}
