// Stand-in for com.necer.listener.OnCalendarChangedListener from the necer calendar library
// (not served on Maven Central), with the two callbacks the app implements.
package com.necer.listener;

import com.necer.entity.NDate;

public interface OnCalendarChangedListener {
    /** A day was selected; isClick is true when the user picked it by hand. */
    void onCalendarDateChanged(NDate date, boolean isClick);

    /** The calendar folded to a week or opened to a month. The stand-in never folds. */
    void onCalendarStateChanged(boolean isMonthState);
}
