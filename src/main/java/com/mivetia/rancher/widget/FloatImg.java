/*
 * An image view the user drags around the screen and that snaps to an edge on release, while a
 * short tap still reaches its click listener. Screen size and status bar height are read once in
 * the constructor. The touch listener moves the view with layout() on each move, keeping it inside
 * the screen width and above the bottom inset. On release it picks the top, bottom, left or right
 * edge. The listener consumes every event, so clicks are delivered by reading the View's private
 * click listener through reflection.
 */
package com.mivetia.rancher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.mivetia.rancher.utils.WebJumpUtils;

import java.lang.reflect.Field;

/**
 * img 添加拖动 切边处理
 */
public class FloatImg extends AppCompatImageView {
    Boolean canShowBottom = true;
    /**
     * Pixel sizes set in the constructor. bottomInset is the status bar height reserved at the
     * bottom of the drag range, and snapThreshold is recomputed on each release.
     */
    int screenWidth, screenHeight, snapThreshold, bottomInset;
    private View.OnTouchListener touchListener = new OnTouchListener() {
        // Raw screen coordinates. The last values give the delta between events; the down values
        // keep the press point for tap detection.
        int lastRawX, lastRawY, downRawX, downRawY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    //获取按下时的x,y相对于屏幕左上角的坐标距离
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    downRawX = (int) event.getRawX();
                    downRawY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    //相邻两次move事件之间的偏移量
                    int offsetX = (int) event.getRawX() - lastRawX;
                    int offsetY = (int) event.getRawY() - lastRawY;
                    //view左边需要是可滑动的最远距离
                    int left = v.getLeft() + offsetX;
                    //view右边需要是可滑动的最远距离
                    int right = v.getRight() + offsetX;
                    //view顶部需要是可滑动的最远距离
                    int top = v.getTop() + offsetY;
                    //view底部需要是可滑动的最远距离
                    int bottom = v.getBottom() + offsetY;

                    //当滑动到父组件的边界时，利用偏移量修正相邻最远距离
                    if (left < 0) {
                        // Example: with a 200-wide view dragged to left -30, right 170 becomes 200
                        // and left becomes 0, so the view keeps its width.
                        right = right - left;
                        left = 0;
                    }
                    if (right > screenWidth) {
                        left = left - (right - screenWidth);
                        right = screenWidth;
                    }
                    if (top < 0) {
                        bottom = bottom - top;
                        top = 0;
                    }
                    // The lowest allowed bottom is screenHeight - bottomInset, so the view stays a
                    // status-bar height above the screen bottom.
                    if (bottom > screenHeight - bottomInset) {
                        top = top - (bottom - (screenHeight - bottomInset));
                        bottom = screenHeight - bottomInset;
                    }
                    v.layout(left, top, right, bottom);

                    //保存上次滑动时的坐标
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();

                    break;
                case MotionEvent.ACTION_UP:
                    // A release within 10 pixels of the press point on both axes counts as a tap.
                    // The edge snap below still runs afterwards.
                    if (Math.abs(event.getRawX() - downRawX) < 10 && Math.abs(event.getRawY() - downRawY) < 10) {//Touch时点击事件
                        try {
                            // Depends on View's private fields mListenerInfo and mOnClickListener.
                            // Any reflection failure, including a view with no listener info, is
                            // caught and the tap does nothing.
                            Field mListenerInfo = View.class.getDeclaredField("mListenerInfo");//拿到其mListenerInfo属性的对象
                            mListenerInfo.setAccessible(true);
                            Object mOnClickListener = mListenerInfo.get(v);
                            Field mOnClickListenerField = mOnClickListener.getClass().getDeclaredField("mOnClickListener");
                            mOnClickListenerField.setAccessible(true);
                            Object mOnClickListenerObject = mOnClickListenerField.get(mOnClickListener);
                            if (mOnClickListenerObject != null && (mOnClickListenerObject instanceof OnClickListener)) {
                                ((OnClickListener) mOnClickListenerObject).onClick(v);
                            }
                        } catch (Exception e) {
                        }
                    }
                    int offsetX_ = (int) event.getRawX() - lastRawX;
                    int offsetY_ = (int) event.getRawY() - lastRawY;
                    //view左边需要是可滑动的最远距离
                    int left_ = v.getLeft() + offsetX_;
                    //view右边需要是可滑动的最远距离
                    int right_ = v.getRight() + offsetX_;
                    //view顶部需要是可滑动的最远距离
                    int top_ = v.getTop() + offsetY_;
                    //view底部需要是可滑动的最远距离
                    int bottom_ = v.getBottom() + offsetY_;

                    //吸附屏幕边界，展现图片
                    snapThreshold = (screenWidth - v.getWidth()) / 5;
                    // The threshold is one fifth of the horizontal free space, for example (1080 -
                    // 200) / 5 = 176, and the vertical tests use it too. top_ - offsetY_ is the
                    // current top, so a view within that distance of the top is pinned to y 0.
                    if (snapThreshold >= top_ - offsetY_) {//top
                        top_ = 0;
                        bottom_ = v.getHeight();
                    } else if (canShowBottom && snapThreshold > screenHeight - bottom_) {//bottom
                        bottom_ = screenHeight - bottomInset - offsetY_;
                        top_ = screenHeight - bottomInset - v.getHeight();
                    } else if (left_ <= screenWidth - right_) {//left
                        left_ = 0;
                        right_ = v.getWidth() + left_;
                    } else {//right
                        right_ = screenWidth;
                        left_ = screenWidth - v.getWidth();
                    }
                    v.layout(left_, top_, right_, bottom_);
                    break;
            }
            return true;
        }
    };

    public FloatImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = WebJumpUtils.Companion.getScreenWidth(context);
        screenHeight = WebJumpUtils.Companion.getScreenHeight(context);
        bottomInset = WebJumpUtils.Companion.getStatusBarHeight(context);
        // Dragging and clicks both go through this listener, which returns true for every event.
        setOnTouchListener(touchListener);
    }

    public void setCanShowBottom(Boolean canShowBottom) {
        this.canShowBottom = canShowBottom;
    }
}
