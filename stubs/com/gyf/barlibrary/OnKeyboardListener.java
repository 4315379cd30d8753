// Stand-in for ImmersionBar 2.x (com.gyf.barlibrary, not served by any registry here; the served
// 3.x is another package): told when the soft keyboard opens or closes.
package com.gyf.barlibrary;

public interface OnKeyboardListener {
    void onKeyboardChange(boolean isPopup, int keyboardHeight);
}
