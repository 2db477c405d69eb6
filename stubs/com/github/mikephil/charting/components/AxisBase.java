// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase (MPAndroidChart
// is not served on Maven Central): the settings XAxis and YAxis share. The range is the one set
// by the caller, else the data's own.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Holds the settings the chart reads at each measure and draw; a setter only stores its value and
 * flag.
 */
public class AxisBase {
    private int textColor = Color.BLACK;
    private float textSize = 10f;
    private int gridColor = Color.GRAY;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private int labelCount = 6;
    private boolean forceLabels = false;
    private boolean customMin = false;
    private boolean customMax = false;
    private float axisMinimum = 0f;
    private float axisMaximum = 0f;

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** Size in dp. */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /** force: the labels sit exactly at count evenly spaced places from minimum to maximum. */
    public void setLabelCount(int count, boolean force) {
        // Counts below 2 become 2, but there is no upper limit here; MPAndroidChart also caps the
        // label count at 25.
        this.labelCount = Math.max(2, count);
        this.forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    public void setAxisMinimum(float min) {
        this.customMin = true;
        this.axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.customMax = true;
        this.axisMaximum = max;
    }

    public boolean isAxisMinCustom() {
        return customMin;
    }

    public boolean isAxisMaxCustom() {
        return customMax;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }
}
