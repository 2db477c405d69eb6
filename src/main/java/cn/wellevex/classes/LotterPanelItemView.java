/*
 * Frame layout for one panel item, inflating an icon with an overlay on top. setFocus hides the
 * overlay for the focused item and shows it for the others. The shorter constructors pass through
 * to the three-argument one.
 */
package cn.wellevex.classes;

import android.com.seawave.R;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class LotterPanelItemView extends FrameLayout implements LotterItemView{
    String tag = "LotterPanelItemView";
    public ImageView icon;
    private View overlay;

    public LotterPanelItemView(Context context) {
        this(context,null);
    }

    public LotterPanelItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LotterPanelItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        try{
            inflate(context, R.layout.view_lotter_panel_item, this);
            icon = (ImageView) findViewById(com.necer.R.id.icon);
            overlay = findViewById(R.id.overlay);
        }
        catch (Exception ex){
            Logs.addLog(tag,ex);
        }

    }

    @Override
    public void setFocus(boolean isFocus) {
        // If inflation failed, the overlay is null and focus changes are ignored.
        if (overlay != null) {
            overlay.setVisibility(isFocus ? INVISIBLE : VISIBLE);
        }
    }
}
