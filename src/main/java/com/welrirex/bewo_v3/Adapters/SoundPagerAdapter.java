/*
 * Creates one SoundPageFragment for each sound pack from BewoConstraints, in list order, all at
 * once in the constructor. getItem returns the stored instance, and getCount is the number of
 * packs.
 */
package com.welrirex.bewo_v3.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welrirex.bewo_v3.Fragments.TabFragments.SoundPageFragment;
import com.welrirex.bewo_v3.Model.SoundPack;
import com.welrirex.bewo_v3.Utils.BewoConstraints;

import java.util.ArrayList;
import java.util.List;

public class SoundPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> listFragments = new ArrayList<>();

    public SoundPagerAdapter(FragmentManager fm) {
        super(fm);

        List<SoundPack> soundPacks = BewoConstraints.getInstance().getSoundPackList();

        SoundPageFragment soundPageFragment;
        // Page order follows the order of the list returned at 485.
        for(SoundPack pack : soundPacks) {
            soundPageFragment = new SoundPageFragment();
            soundPageFragment.setSoundPack(pack);
            listFragments.add(soundPageFragment);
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
