package cn.wellevex.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the day and night temperatures of the forecast days as two lines with a point and a value
 * ("12°") per day. Day i sits in the middle of the i-th of n equal columns, so the points line up
 * with the day rows below it. Both lines share one scale between the lowest and highest value.
 */
public class WeatherView extends View {
    private int[] tempDay = new int[0];
    private int[] tempNight = new int[0];

    private final Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint nightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;

    public WeatherView(Context context) {
        this(context, null);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;

        dayPaint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
        dayPaint.setStrokeWidth(2 * density);
        dayPaint.setStyle(Paint.Style.STROKE);

        nightPaint.setColor(Color.WHITE);
        nightPaint.setStrokeWidth(2 * density);
        nightPaint.setStyle(Paint.Style.STROKE);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTempDay(int[] tempDay) {
        this.tempDay = tempDay == null ? new int[0] : tempDay;
        invalidate();
    }

    public void setTempNight(int[] tempNight) {
        this.tempNight = tempNight == null ? new int[0] : tempNight;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (120 * density);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(wanted, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = Math.max(tempDay.length, tempNight.length);
        if (n == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }

        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int t : tempDay) {
            min = Math.min(min, t);
            max = Math.max(max, t);
        }
        for (int t : tempNight) {
            min = Math.min(min, t);
            max = Math.max(max, t);
        }

        // Room above and below the lines for the value labels.
        float textHeight = textPaint.getTextSize();
        float margin = textHeight + 8 * density;
        float top = getPaddingTop() + margin;
        float bottom = getHeight() - getPaddingBottom() - margin;
        float left = getPaddingLeft();
        float columnWidth = (getWidth() - left - getPaddingRight()) / (float) n;

        drawLine(canvas, tempDay, tempNight, dayPaint, min, max, top, bottom, left, columnWidth);
        drawLine(canvas, tempNight, tempDay, nightPaint, min, max, top, bottom, left, columnWidth);
    }

    /**
     * Draws one series. A label goes above its point when the value is at least the other series'
     * value of that day and below it otherwise, so the two labels of a day never overlap the lines.
     */
    private void drawLine(Canvas canvas, int[] temps, int[] other, Paint linePaint, int min, int max,
                          float top, float bottom, float left, float columnWidth) {
        float pointRadius = 3 * density;
        float prevX = 0, prevY = 0;
        Paint dotPaint = new Paint(linePaint);
        dotPaint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < temps.length; i++) {
            float x = left + columnWidth * (i + 0.5f);
            float y = valueToY(temps[i], min, max, top, bottom);
            if (i > 0) {
                canvas.drawLine(prevX, prevY, x, y, linePaint);
            }
            canvas.drawCircle(x, y, pointRadius, dotPaint);

            boolean above = i >= other.length || temps[i] >= other[i];
            String label = temps[i] + "°";
            float labelY = above ? y - pointRadius - 4 * density
                    : y + pointRadius + 4 * density + textPaint.getTextSize();
            canvas.drawText(label, x, labelY, textPaint);

            prevX = x;
            prevY = y;
        }
    }

    private float valueToY(int value, int min, int max, float top, float bottom) {
        if (max == min) {
            return (top + bottom) / 2f;
        }
        return bottom - (value - min) * (bottom - top) / (float) (max - min);
    }
}
