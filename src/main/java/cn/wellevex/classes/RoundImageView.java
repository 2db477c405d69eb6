/*
 * Draws the image cut to a circle: onDraw builds a circle inside the padding, clips the canvas to
 * it, lets ImageView draw, then restores the canvas.
 */
package cn.wellevex.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that shows its picture cut to a circle (the largest circle in its content area).
 */
public class RoundImageView extends AppCompatImageView {
    private final Path clipPath = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawable, or no room inside the padding, nothing is drawn at all.
        if (getDrawable() == null) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int w = getWidth() - left - getPaddingRight();
        int h = getHeight() - top - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Example: a 200x120 content area with padding 10 gives radius 60, centred at (110, 70).
        float radius = Math.min(w, h) / 2f;
        clipPath.reset();
        clipPath.addCircle(left + w / 2f, top + h / 2f, radius, Path.Direction.CW);

        // Restoring to the saved count removes the clip, so drawing after this view is not cut.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
