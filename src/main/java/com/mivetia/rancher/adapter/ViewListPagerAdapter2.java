/*
 * Pages a fixed list of prebuilt Views: instantiateItem attaches the view at a position and
 * returns it as the page key, destroyItem detaches it, and isViewFromObject matches them by
 * identity.
 */
package com.mivetia.rancher.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListPagerAdapter2 extends androidx.viewpager.widget.PagerAdapter {

    private List views;

    public ViewListPagerAdapter2(List views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Elements must be Views with no parent, or addView throws.
        container.addView((View) views.get(position));
        return views.get(position);
    }
}
