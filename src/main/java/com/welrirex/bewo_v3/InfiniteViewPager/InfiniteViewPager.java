package com.welrirex.bewo_v3.InfiniteViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager for an InfinitePagerAdapter. It starts in the middle of the virtual pages, on real
 * page 0, so the user can swipe both ways. getCurrentItem and setCurrentItem speak in real pages.
 * With any other adapter it behaves as a plain ViewPager.
 */
public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        int realCount = getRealCount();
        if (realCount > 0) {
            // a multiple of the real count, so the real page is 0
            int middle = adapter.getCount() / 2;
            super.setCurrentItem(middle - middle % realCount, false);
        }
    }

    /**
     * Returns the real page shown (the virtual position modulo the real count).
     */
    @Override
    public int getCurrentItem() {
        int realCount = getRealCount();
        return realCount > 0 ? super.getCurrentItem() % realCount : super.getCurrentItem();
    }

    /**
     * Moves to the virtual page nearest the current one that shows the given real page. A
     * virtual position (as ViewPager itself passes when paging by keys) works too: it is taken
     * modulo the real count.
     */
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(toVirtual(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(toVirtual(item), smoothScroll);
    }

    private int toVirtual(int item) {
        int realCount = getRealCount();
        if (realCount == 0) {
            return item;
        }
        int current = super.getCurrentItem();
        int diff = ((item % realCount) + realCount) % realCount - current % realCount;
        if (diff > realCount / 2) {
            diff -= realCount;
        } else if (diff < -realCount / 2) {
            diff += realCount;
        }
        int target = current + diff;
        return Math.max(0, Math.min(target, getAdapter().getCount() - 1));
    }

    private int getRealCount() {
        if (getAdapter() instanceof InfinitePagerAdapter) {
            return ((InfinitePagerAdapter) getAdapter()).getRealCount();
        }
        return 0;
    }
}
