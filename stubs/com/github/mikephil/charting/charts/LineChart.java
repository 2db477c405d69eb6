// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (MPAndroidChart is
// not served on Maven Central). It draws the data sets as lines (straight or cubic) over the axis
// ranges (the ones the caller set, else the data's), with grid, axis labels and values, and shows
// the MarkerView for the entry nearest in x to a touch (ACTION_DOWN / ACTION_MOVE while touch is
// enabled). highlightValue(x, dataSetIndex) does the same without a touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain View that draws everything itself in onDraw from the data, axes, legend and marker
 * fields; it keeps no viewport, so unlike MPAndroidChart, which can pan and zoom by touch, it
 * always shows the whole x and y range and a touch only moves the highlight.
 */
public class LineChart extends View {
    private LineData data;
    private Description description = new Description();
    private String noDataText = "No chart data available.";
    private MarkerView marker;
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    private boolean drawBorders = false;
    private boolean drawGridBackground = false;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom = false;
    private float visibleXRangeMin = 0f;
    private float visibleXRangeMax = 0f;

    private Highlight highlight;
    private Entry highlightEntry;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // ---- setters and getters the app calls ----

    public void setData(LineData data) {
        this.data = data;
        this.highlight = null;
        this.highlightEntry = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setDescription(Description desc) {
        this.description = desc;
        invalidate();
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        this.gridBackgroundColor = color;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /**
     * Drag here only decides whether a touch asks the parent not to intercept events; the chart
     * never pans, unlike MPAndroidChart, where dragging moves a zoomed chart.
     */
    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    /**
     * Also stored only; no pinch zoom is ever done.
     */
    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    /** Kept only; the stand-in always shows the whole axis range. */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        this.visibleXRangeMin = minXRange;
        this.visibleXRangeMax = maxXRange;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** No animation in the stand-in: the chart is simply redrawn. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /**
     * Highlights the entry of that data set nearest to x (one inside the x axis range if there is
     * one) and shows the marker for it. A data set index out of range clears the highlight.
     */
    public void highlightValue(float x, int dataSetIndex) {
        if (data == null || dataSetIndex < 0 || dataSetIndex >= data.getDataSetCount()) {
            highlight = null;
            highlightEntry = null;
            invalidate();
            return;
        }
        List<ILineDataSet> sets = new ArrayList<ILineDataSet>();
        sets.add(data.getDataSetByIndex(dataSetIndex));
        highlightNearest(x, sets, dataSetIndex);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.getEntryCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                ViewParent parent = getParent();
                if (parent != null && dragEnabled) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                computeContentRect();
                if (content.width() > 0) {
                    highlightNearest(xForPixel(event.getX()), data.getDataSets(), -1);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ViewParent p = getParent();
                if (p != null) {
                    p.requestDisallowInterceptTouchEvent(false);
                }
                return true;
        }
        return true;
    }

    /** dataSetIndex -1: search all given sets, else the one given set has that index. */
    private void highlightNearest(float x, List<ILineDataSet> sets, int dataSetIndex) {
        float[] range = xRange();
        Entry best = null;
        int bestSet = -1;
        boolean bestInside = false;
        for (int s = 0; s < sets.size(); s++) {
            ILineDataSet set = sets.get(s);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                boolean inside = e.getX() >= range[0] && e.getX() <= range[1];
                if (best == null || (inside && !bestInside)
                        || (inside == bestInside && Math.abs(e.getX() - x) < Math.abs(best.getX() - x))) {
                    best = e;
                    bestSet = dataSetIndex >= 0 ? dataSetIndex : s;
                    bestInside = inside;
                }
            }
        }
        if (best == null) {
            highlight = null;
            highlightEntry = null;
            invalidate();
            return;
        }
        highlightEntry = best;
        highlight = new Highlight(best.getX(), best.getY(), bestSet);
        if (marker != null) {
            marker.measureAndLayout();
            marker.refreshContent(best, highlight);
            marker.measureAndLayout();
        }
        invalidate();
    }

    // ---- size and drawing ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int def = (int) dp(200);
        setMeasuredDimension(sizeFor(widthMeasureSpec, def), sizeFor(heightMeasureSpec, def));
    }

    private int sizeFor(int spec, int def) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        if (mode == MeasureSpec.AT_MOST) {
            return Math.min(def, size);
        }
        return def;
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    private float[] xRange() {
        float min = xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : (data == null ? 0 : data.getXMin());
        float max = xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : (data == null ? 1 : data.getXMax());
        if (max <= min) {
            max = min + 1;
        }
        return new float[]{min, max};
    }

    private float[] yRange(YAxis axis) {
        float min = axis.isAxisMinCustom() ? axis.getAxisMinimum() : (data == null ? 0 : data.getYMin());
        float max = axis.isAxisMaxCustom() ? axis.getAxisMaximum() : (data == null ? 1 : data.getYMax());
        if (max <= min) {
            max = min + 1;
        }
        return new float[]{min, max};
    }

    private boolean hasLegendText() {
        if (data == null) {
            return false;
        }
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getLabel() != null && set.getLabel().length() > 0) {
                return true;
            }
        }
        return false;
    }

    private void computeContentRect() {
        float pad = dp(8);
        float left = pad;
        float right = getWidth() - pad;
        float top = pad;
        float bottom = getHeight() - pad;
        if (axisLeft.isDrawLabelsEnabled()) {
            left += labelWidth(axisLeft) + dp(4);
        }
        if (axisRight.isDrawLabelsEnabled()) {
            right -= labelWidth(axisRight) + dp(4);
        }
        if (xAxis.isDrawLabelsEnabled()) {
            paint.setTextSize(dp(xAxis.getTextSize()));
            float h = paint.getFontSpacing() + dp(4);
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom -= h;
            } else {
                top += h;
            }
        }
        if (hasLegendText()) {
            paint.setTextSize(dp(11));
            bottom -= paint.getFontSpacing() + dp(4);
        }
        content.set(left, top, Math.max(left, right), Math.max(top, bottom));
    }

    private float labelWidth(YAxis axis) {
        paint.setTextSize(dp(axis.getTextSize()));
        float w = 0;
        for (float v : labelValues(axis, yRange(axis))) {
            w = Math.max(w, paint.measureText(format(v)));
        }
        return w;
    }

    private float xForPixel(float px) {
        float[] r = xRange();
        return r[0] + (px - content.left) / content.width() * (r[1] - r[0]);
    }

    private float pixelX(float x, float[] r) {
        return content.left + (x - r[0]) / (r[1] - r[0]) * content.width();
    }

    private float pixelY(float y, float[] r) {
        return content.bottom - (y - r[0]) / (r[1] - r[0]) * content.height();
    }

    private List<Float> labelValues(AxisBase axis, float[] r) {
        List<Float> out = new ArrayList<Float>();
        int count = axis.getLabelCount();
        float range = r[1] - r[0];
        if (axis.isForceLabelsEnabled()) {
            for (int i = 0; i < count; i++) {
                out.add(r[0] + range * i / (count - 1));
            }
            return out;
        }
        double raw = range / count;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double norm = raw / mag;
        double step = (norm > 5 ? 10 : norm > 2 ? 5 : norm > 1 ? 2 : 1) * mag;
        double first = Math.ceil(r[0] / step) * step;
        for (double v = first; v <= r[1] + step * 1e-4 && out.size() < 200; v += step) {
            out.add((float) v);
        }
        return out;
    }

    private String format(float v) {
        if (Math.abs(v - Math.round(v)) < 1e-4) {
            return String.valueOf(Math.round(v));
        }
        return String.valueOf(Math.round(v * 10) / 10f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText == null ? "" : noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        computeContentRect();
        float[] xr = xRange();
        // All data sets are scaled against the left axis range, and the right axis only gets
        // labels from its own range, while MPAndroidChart plots each set against the axis it
        // depends on.
        float[] yr = yRange(axisLeft);

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }

        List<Float> xLabels = labelValues(xAxis, xr);
        List<Float> yLabels = labelValues(axisLeft, yr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.5f));
        if (xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(xAxis.getGridColor());
            for (float v : xLabels) {
                float px = pixelX(v, xr);
                canvas.drawLine(px, content.top, px, content.bottom, paint);
            }
        }
        // Only the left axis gets grid lines here and axisRight's grid setting is ignored, while
        // MPAndroidChart draws grid lines for either y axis that has them enabled.
        if (axisLeft.isDrawGridLinesEnabled()) {
            paint.setColor(axisLeft.getGridColor());
            for (float v : yLabels) {
                float py = pixelY(v, yr);
                canvas.drawLine(content.left, py, content.right, py, paint);
            }
        }
        paint.setStrokeWidth(dp(1));
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getGridColor());
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom : content.top;
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        if (axisLeft.isDrawAxisLineEnabled()) {
            paint.setColor(axisLeft.getGridColor());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (axisRight.isDrawAxisLineEnabled()) {
            paint.setColor(axisRight.getGridColor());
            canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        }
        if (drawBorders) {
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }

        // axis labels
        paint.setStyle(Paint.Style.FILL);
        if (xAxis.isDrawLabelsEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(dp(xAxis.getTextSize()));
            paint.setTextAlign(Paint.Align.CENTER);
            boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float y = bottom ? content.bottom + dp(2) - paint.ascent() : content.top - dp(2) - paint.descent();
            for (float v : xLabels) {
                canvas.drawText(format(v), pixelX(v, xr), y, paint);
            }
        }
        if (axisLeft.isDrawLabelsEnabled()) {
            paint.setColor(axisLeft.getTextColor());
            paint.setTextSize(dp(axisLeft.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            for (float v : yLabels) {
                canvas.drawText(format(v), content.left - dp(4), pixelY(v, yr) - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }
        if (axisRight.isDrawLabelsEnabled()) {
            float[] rr = yRange(axisRight);
            paint.setColor(axisRight.getTextColor());
            paint.setTextSize(dp(axisRight.getTextSize()));
            paint.setTextAlign(Paint.Align.LEFT);
            for (float v : labelValues(axisRight, rr)) {
                canvas.drawText(format(v), content.right + dp(4), pixelY(v, rr) - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);

        // data
        int save = canvas.save();
        canvas.clipRect(content);
        for (ILineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set, xr, yr);
        }
        // Only a vertical line marks the highlight; MPAndroidChart's line data sets also draw a
        // horizontal one by default.
        if (highlightEntry != null && highlight != null
                && data.getDataSetByIndex(highlight.getDataSetIndex()).isHighlightEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(0.5f));
            paint.setColor(data.getDataSetByIndex(highlight.getDataSetIndex()).getHighLightColor());
            float px = pixelX(highlightEntry.getX(), xr);
            canvas.drawLine(px, content.top, px, content.bottom, paint);
        }
        canvas.restoreToCount(save);

        drawLegendAndDescription(canvas);

        if (highlightEntry != null && marker != null) {
            float px = pixelX(highlightEntry.getX(), xr);
            float py = pixelY(highlightEntry.getY(), yr);
            // Keep the marker inside the chart.
            float left = px + marker.getOffsetX();
            float top = py + marker.getOffsetY();
            float dx = 0;
            float dy = 0;
            if (left + marker.getWidth() > getWidth()) {
                dx = getWidth() - marker.getWidth() - left;
            }
            if (left + dx < 0) {
                dx = -left;
            }
            if (top + marker.getHeight() > getHeight()) {
                dy = getHeight() - marker.getHeight() - top;
            }
            if (top + dy < 0) {
                dy = -top;
            }
            marker.draw(canvas, px + dx, py + dy);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, float[] xr, float[] yr) {
        int n = set.getEntryCount();
        if (n == 0) {
            return;
        }
        float[] px = new float[n];
        float[] py = new float[n];
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            px[i] = pixelX(e.getX(), xr);
            py[i] = pixelY(e.getY(), yr);
        }
        Path path = new Path();
        path.moveTo(px[0], py[0]);
        // Cubic smoothing always uses 0.2 here; MPAndroidChart takes each data set's own cubic
        // intensity, which only defaults to 0.2.
        float intensity = 0.2f;
        for (int i = 0; i < n - 1; i++) {
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                int prev = Math.max(i - 1, 0);
                int next2 = Math.min(i + 2, n - 1);
                float c1x = px[i] + (px[i + 1] - px[prev]) * intensity;
                float c1y = py[i] + (py[i + 1] - py[prev]) * intensity;
                float c2x = px[i + 1] - (px[next2] - px[i]) * intensity;
                float c2y = py[i + 1] - (py[next2] - py[i]) * intensity;
                path.cubicTo(c1x, c1y, c2x, c2y, px[i + 1], py[i + 1]);
            } else {
                path.lineTo(px[i + 1], py[i + 1]);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(set.getValueTextSize()));
        // Every entry inside the x range gets a circle and a value label whatever the set's own
        // settings; MPAndroidChart lets a data set turn circles and values off.
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() < xr[0] || e.getX() > xr[1]) {
                continue;
            }
            paint.setColor(set.getCircleColor(i));
            canvas.drawCircle(px[i], py[i], dp(set.getCircleRadius()), paint);
            paint.setColor(set.getValueTextColor());
            canvas.drawText(format(e.getY()), px[i], py[i] - dp(set.getCircleRadius()) - dp(3), paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawLegendAndDescription(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        if (hasLegendText()) {
            paint.setTextSize(dp(11));
            float x = content.left;
            float y = getHeight() - dp(8) - paint.descent();
            for (ILineDataSet set : data.getDataSets()) {
                String label = set.getLabel();
                if (label == null || label.length() == 0) {
                    continue;
                }
                if (legend.getForm() != Legend.LegendForm.NONE) {
                    float s = dp(legend.getFormSize());
                    paint.setColor(set.getColor());
                    canvas.drawRect(x, y - s, x + s, y, paint);
                    x += s + dp(4);
                }
                paint.setColor(legend.getTextColor());
                canvas.drawText(label, x, y, paint);
                x += paint.measureText(label) + dp(10);
            }
        }
        if (description != null && description.getText() != null && description.getText().length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(dp(8));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - dp(8), getHeight() - dp(8), paint);
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }
}
