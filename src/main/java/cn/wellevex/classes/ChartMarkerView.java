/*
 * Chart marker that shows a highlighted point's x value as an HH:mm time and its y value as a
 * height. refreshContent first picks the marker's offset from where the point lies, so the box
 * stays on the chart. It then fills the two text views found in the constructor, which must exist
 * in the layout passed in.
 */
package cn.wellevex.classes;

import android.com.seawave.R;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class ChartMarkerView extends MarkerView {
    String tag = "ChartMarkerView";
    TextView txt_time;
    TextView txt_height;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        try{
            // this markerview displays the time and the height
            txt_time = (TextView) findViewById(R.id.txt_time);
            txt_height = (TextView) findViewById(R.id.txt_height);
        }
        catch (Exception ex){
            Logs.addLog(tag,ex);
        }
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        try{

            // The x value is read as hours. Before 8 the marker sits right of the point, from 8 to
            // 16 it is centred on it, and from 16 on it sits to its left. For a 120-pixel-wide
            // marker at x = 10, the offset is 120 * -1 / 2 = -60.
            float xaxis = e.getX();
            float xoffset = 0;
            if(xaxis < 8){
                xoffset = 0;
            }
            else if(8 <= xaxis && xaxis < 16){
                xoffset = getMeasuredWidth() * -1 / 2;
            }
            else{
                xoffset = getMeasuredWidth() * -1;
            }

            float yaxis = e.getY();
            float yoffset = 0;
            // Below 100 the marker is lifted by its full height, and from 100 to 300 by half of
            // it. From 300 up it keeps a zero offset.
            if(yaxis < 100){
                yoffset = getMeasuredHeight() * -1;
            }
            else if(100 <= yaxis && yaxis < 300){
                yoffset = getMeasuredHeight() * -1 / 2;
            }

            setOffset(xoffset, yoffset);

            txt_time.setText("时间：" + FloatParseTime(e.getX()));
            txt_height.setText("高度：" + e.getY());

        }
        catch (Exception ex){
            Logs.addLog(tag,ex);
        }
    }

    /**
     * Turns fractional hours into HH:mm rounded to the whole minute, e.g. 13.75 gives "13:45" and
     * 8.5 gives "08:30". It returns "" if anything throws.
     */
    private String FloatParseTime(double floatTime){
        String time = "";
        try{
            // Total minutes are rounded once before the split, so 13.999 becomes 840 minutes and
            // gives "14:00". Hours are not wrapped at 24.
            String hours =Math.round(floatTime * 60) / 60+"";
            //分钟
            String mins =Math.round(floatTime * 60) % 60+"";
            time =  (hours.length() == 1 ? "0" + hours : hours) + ":"
                    + (mins.length() == 1 ? "0" + mins : mins);
        }
        catch (Exception ex){
            Logs.addLog(tag,ex);
        }
        return time;
    }


}
