// Stand-in for com.baoyz.widget.PullRefreshLayout (baoyz's PullRefreshLayout library, not served
// on Maven Central). It is the support library's SwipeRefreshLayout with the library's own
// OnRefreshListener type; only the members the app calls are here.
package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PullRefreshLayout extends SwipeRefreshLayout {

    /** Called when the user pulls the content down far enough to refresh. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wires the listener to SwipeRefreshLayout's own refresh listener, so a pull (or anything
     * calling the SwipeRefreshLayout listener) calls listener.onRefresh().
     */
    public void setOnRefreshListener(final OnRefreshListener listener) {
        if (listener == null) {
            super.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) null);
            return;
        }
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }
}
