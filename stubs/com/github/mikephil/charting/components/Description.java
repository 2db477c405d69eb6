// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description
// (MPAndroidChart is not served on Maven Central): the text drawn in the chart's corner.
package com.github.mikephil.charting.components;

public class Description {
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
