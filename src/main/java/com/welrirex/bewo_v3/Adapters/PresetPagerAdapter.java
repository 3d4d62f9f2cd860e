/*
 * Pages through the hardcoded presets, with one PresetFragment per preset. All fragments are
 * created in the constructor and kept in a list, so getItem returns the same instance every time
 * and getCount equals the number of presets.
 */
package com.welrirex.bewo_v3.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welrirex.bewo_v3.DataTest.HardcodedPresets;
import com.welrirex.bewo_v3.Fragments.PresetFragment;

import java.util.ArrayList;
import java.util.List;

public class PresetPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> listFragments = new ArrayList<>();

    public PresetPagerAdapter(FragmentManager fm) {
        super(fm);

        for(int i = 0; i < HardcodedPresets.getInstance().getPresetsSize(); i++) {
            PresetFragment presetFragment = new PresetFragment();
            // The fragment at index 0 is never given a preset and keeps whatever state
            // PresetFragment starts with.
            if(i != 0)
                presetFragment.setPreset(HardcodedPresets.getInstance().getPresetForIndex(i));
            listFragments.add(presetFragment);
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
