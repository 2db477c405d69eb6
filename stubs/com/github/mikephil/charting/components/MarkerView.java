// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.MarkerView (MPAndroidChart
// is not served on Maven Central): a RelativeLayout holding the inflated marker layout. The chart
// measures and lays it out, calls refreshContent for the touched entry, then draws it at the
// entry's point moved by the offset.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class MarkerView extends RelativeLayout {
    private float offsetX = 0f;
    private float offsetY = 0f;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Moves the drawn marker by these pixels from the entry's point. */
    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /** Called by the chart for the touched entry before the marker is drawn. */
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    /** Measures the marker at its wrapped size and lays it out at 0,0. */
    public void measureAndLayout() {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Draws the marker with its top left corner at (posX, posY) plus the offset. */
    public void draw(Canvas canvas, float posX, float posY) {
        int save = canvas.save();
        canvas.translate(posX + offsetX, posY + offsetY);
        draw(canvas);
        canvas.restoreToCount(save);
    }
}
