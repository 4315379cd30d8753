// Stand-in for FlycoTabLayout (not served by any registry here): told when a tab is tapped.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    /** A tab other than the current one was tapped; the pager moves to it. */
    void onTabSelected(int position);

    /** The current tab was tapped again. */
    void onTabReselected(int position);
}
