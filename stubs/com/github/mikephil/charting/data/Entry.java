// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (MPAndroidChart is not
// served on Maven Central): one point of a chart.
package com.github.mikephil.charting.data;

public class Entry {
    private float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "Entry(x=" + x + ", y=" + y + ")";
    }
}
