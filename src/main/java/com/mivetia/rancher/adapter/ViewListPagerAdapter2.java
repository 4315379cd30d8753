package com.mivetia.rancher.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListPagerAdapter2 extends androidx.viewpager.widget.a {

    private List views;

    /**
     * The list is held by reference; each element must be a View.
     */
    public ViewListPagerAdapter2(List views) {
        this.views = views;
    }

    @Override
    public int b() {
        return views.size();
    }

    @Override
    public boolean a(View view, Object object) {
        return view == object;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object a(ViewGroup container, int position) {
        // The stored view is the page key; it must have no parent when added.
        container.addView((View) views.get(position));
        return views.get(position);
    }
}
