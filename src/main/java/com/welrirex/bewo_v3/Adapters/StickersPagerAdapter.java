/*
 * Creates one StickerPageFragment for each sticker pack from BewoConstraints, in list order, all
 * in the constructor. getItem returns the stored instance, and getCount equals the number of
 * packs.
 */
package com.welrirex.bewo_v3.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welrirex.bewo_v3.Fragments.TabFragments.StickerPageFragment;
import com.welrirex.bewo_v3.Model.StickerPack;
import com.welrirex.bewo_v3.Utils.BewoConstraints;

import java.util.ArrayList;
import java.util.List;

public class StickersPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> listFragments = new ArrayList<>();

    public StickersPagerAdapter(FragmentManager fm) {
        super(fm);

        List<StickerPack> stickerPacks = BewoConstraints.getInstance().getStickerPackList();

        StickerPageFragment stickerPageFragment;
        // Page order follows the order of the list returned at 592.
        for(StickerPack pack : stickerPacks) {
            stickerPageFragment = new StickerPageFragment();
            stickerPageFragment.setStickerPack(pack);
            listFragments.add(stickerPageFragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return listFragments.get(position);
    }

    @Override
    public int getCount() {
        return listFragments.size();
    }
}
