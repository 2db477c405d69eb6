package cn.wellevex.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * A one-line text that runs from the right edge to the left across the view, over and over
 * (the winners ticker). init measures the text and the screen, startScroll starts the loop.
 */
public class AutoScrollTextView extends AppCompatTextView {
    private static final long FRAME_DELAY = 30;

    private String text = "";
    private float textLength = 0f;
    private float screenWidth = 0f;
    private float x = 0f;
    private float step = 2f;
    private boolean isScrolling = false;
    private boolean isInit = false;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isScrolling) {
                return;
            }
            x -= step;
            if (x < -textLength) {
                // The text has left on the left: start again from the right edge.
                x = viewWidth();
            }
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public AutoScrollTextView(Context context) {
        super(context);
        setSingleLine(true);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
    }

    /**
     * Measures the current text and the screen width and puts the text at the right edge.
     */
    public void init(WindowManager windowManager) {
        text = getText() == null ? "" : getText().toString();
        textLength = getPaint().measureText(text);
        if (windowManager != null) {
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }
        step = Math.max(1f, 1.5f * getResources().getDisplayMetrics().density);
        x = viewWidth();
        isInit = true;
    }

    public void startScroll() {
        isScrolling = true;
        removeCallbacks(scrollRunnable);
        postDelayed(scrollRunnable, FRAME_DELAY);
    }

    public void stopScroll() {
        isScrolling = false;
        removeCallbacks(scrollRunnable);
    }

    private float viewWidth() {
        return getWidth() > 0 ? getWidth() : screenWidth;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScroll();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInit) {
            // Not measured yet: show the text the ordinary way.
            super.onDraw(canvas);
            return;
        }
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        Paint.FontMetrics fm = paint.getFontMetrics();
        float y = (getHeight() - fm.descent - fm.ascent) / 2f;
        canvas.drawText(text, x, y, paint);
    }
}
