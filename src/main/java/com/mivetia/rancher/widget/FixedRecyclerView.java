/*
 * A RecyclerView that also reports it can scroll up when its first attached child sits partly
 * above the top edge, even if the default check says it cannot.
 */
package com.mivetia.rancher.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class FixedRecyclerView extends RecyclerView {
    public FixedRecyclerView(Context context) {
        super(context);
    }

    public FixedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Negative directions (up) and zero take this path, while positive directions use the
        // default check.
        if (direction < 1) {
            boolean original = super.canScrollVertically(direction);
            // True if the default says true, or if the first child's top is negative. For example,
            // a top of -12 means content is still hidden above.
            return !original && getChildAt(0) != null && getChildAt(0).getTop() < 0 || original;
        }
        return super.canScrollVertically(direction);
    }
}
