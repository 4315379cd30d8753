// Stand-in for ImmersionBar 2.x (com.gyf.barlibrary, not served by any registry here; the served
// 3.x is another package): which system bars to hide.
package com.gyf.barlibrary;

public enum BarHide {
    /** Hides the status bar and the navigation bar. */
    FLAG_HIDE_BAR,
    /** Shows both bars. */
    FLAG_SHOW_BAR
}
