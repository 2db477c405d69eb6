// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (MPAndroidChart is
// not served on Maven Central). The left axis gives the range the chart draws against.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
