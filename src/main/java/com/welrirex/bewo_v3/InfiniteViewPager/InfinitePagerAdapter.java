package com.welrirex.bewo_v3.InfiniteViewPager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Pages a wrapped adapter endlessly: virtual page p shows real page p modulo the real count. Used
 * with InfiniteViewPager, which starts in the middle so the user can swipe both ways.
 */
public class InfinitePagerAdapter extends PagerAdapter {

    /**
     * The real pages are repeated this many times. Kept well below Integer.MAX_VALUE because
     * ViewPager keeps page offsets as floats and scroll positions as ints.
     */
    private static final int REPEATS = 1000;

    private PagerAdapter adapter;

    /**
     * How many virtual pages currently hold each object. Two virtual pages with the same real
     * position get the same object (the same fragment), so it is only destroyed in the wrapped
     * adapter when the last of them goes.
     */
    private Map<Object, Integer> liveItems = new IdentityHashMap<>();

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    private int toReal(int position) {
        int realCount = getRealCount();
        return realCount == 0 ? position : ((position % realCount) + realCount) % realCount;
    }

    @Override
    public int getCount() {
        return getRealCount() > 0 ? getRealCount() * REPEATS : 0;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = adapter.instantiateItem(container, toReal(position));
        Integer count = liveItems.get(item);
        liveItems.put(item, count == null ? 1 : count + 1);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Integer count = liveItems.get(object);
        if (count != null && count > 1) {
            liveItems.put(object, count - 1);
            return;
        }
        liveItems.remove(object);
        adapter.destroyItem(container, toReal(position), object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        adapter.setPrimaryItem(container, toReal(position), object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }
}
