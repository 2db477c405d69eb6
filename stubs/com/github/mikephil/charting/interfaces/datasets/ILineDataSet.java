// Stand-in for MPAndroidChart's ILineDataSet (MPAndroidChart is not served on Maven Central):
// what the stand-in LineChart reads from a data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    String getLabel();

    int getColor();

    float getLineWidth();

    float getCircleRadius();

    int getCircleColor(int index);

    int getHighLightColor();

    boolean isHighlightEnabled();

    int getValueTextColor();

    float getValueTextSize();

    LineDataSet.Mode getMode();
}
