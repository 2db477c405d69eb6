package cn.wellevex.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener whether a scroll has reached the top, the bottom, or lies
 * in between.
 */
public class SmartScrollView extends ScrollView {
    private OnScrollListener onScrollListener;

    public SmartScrollView(Context context) {
        super(context);
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener == null) {
            return;
        }
        if (t <= 0) {
            onScrollListener.onScrollTop();
            return;
        }
        View child = getChildAt(0);
        int contentHeight = child == null ? 0 : child.getMeasuredHeight();
        // The largest scrollY is the content height less the visible height inside the padding.
        int visible = getHeight() - getPaddingTop() - getPaddingBottom();
        if (t + visible >= contentHeight) {
            onScrollListener.onScrollBottom();
        } else {
            onScrollListener.onScrollCenter();
        }
    }

    public interface OnScrollListener {
        void onScrollTop();

        void onScrollCenter();

        void onScrollBottom();
    }
}
