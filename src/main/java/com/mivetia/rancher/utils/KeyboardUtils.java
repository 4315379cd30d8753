/*
 * Detects the soft keyboard showing and hiding by reading the visible height of an activity window
 * on each global layout pass. The first pass only records a baseline. After that, a drop of more
 * than 200 pixels counts as shown and a rise of more than 200 counts as hidden, and the listener
 * receives the size of the change. addKeyboardListener creates the watcher and attaches the
 * listener in one step.
 */
package com.mivetia.rancher.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardUtils {

    /**
     * Last recorded visible-frame height in pixels; 0 until the first layout pass sets a baseline.
     */
    int lastHeight;
    private View decorView;

    public KeyboardUtils(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect mVisibleRect = new Rect();
                decorView.getWindowVisibleDisplayFrame(mVisibleRect);
                int height = mVisibleRect.height();
                System.out.println(height + "");
                // Zero serves as the "no baseline yet" marker.
                if (lastHeight == 0) {
                    // 初始化
                    lastHeight = height;
                    return;
                }
                if (lastHeight == height) {
                    return;
                }
                // Example: baseline 1920 and new height 1100 give 820, which is over 200, so the
                // listener gets onKeyboardShown(820). A change of 200 or less matches neither
                // branch and keeps the old baseline, so later heights are still compared with it.
                if (lastHeight - height > 200) {// 键盘弹出
                    if (listener != null) {
                        listener.onKeyboardShown(lastHeight - height);
                    }
                    lastHeight = height;
                } else if (height - lastHeight > 200) {// 键盘收起
                    if (listener != null) {
                        listener.onKeyboardHidden(height - lastHeight);
                    }
                    lastHeight = height;
                }
            }
        });
    }

    private KeyboardListener listener;

    private void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * 根据不同的事件回调
     */
    public interface KeyboardListener {
        // 键盘弹出的回调
        void onKeyboardShown(int height);

        // 键盘隐藏的回调
        void onKeyboardHidden(int height);
    }

    /**
     * 添加软键盘监听
     */
    public static void addKeyboardListener(Activity activity, KeyboardListener listener) {
        // The watcher stays reachable through the layout listener registered on the decor view.
        // Each call registers one more such listener.
        KeyboardUtils keyboardUtils = new KeyboardUtils(activity);
        keyboardUtils.setListener(listener);
    }
}
