/*
 * Pages over a fixed list of prebuilt views. Each page's key object is the view itself, added to
 * the container when instantiated and removed when destroyed, so isViewFromObject is an identity
 * check.
 */
package com.mibelor.dualaid.shortcut;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    /**
     * Held by reference and read on every call, so getCount follows any change made to the
     * caller's list.
     */
    private ArrayList<View> views;

    public ViewPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
