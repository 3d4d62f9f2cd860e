/*
 * Displays the first crop pattern of one preset as a fixed shape over the background view.
 * setPreset must be called before the view is created; with no preset, only the plain layout is
 * shown. Multitouch on the shape view is turned off, so the preview cannot be moved.
 */
package com.welrirex.bewo_v3.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrirex.bewo_v3.Model.Preset;
import com.welrirex.bewo_v3.MultiTouchView.PhotoSortrView;
import com.welrirex.bewo_v3.R;

public class PresetFragment extends Fragment {


    private Preset preset;

    public PresetFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preset, container, false);

        if(preset != null){
            PhotoSortrView ivPreset = (PhotoSortrView) view.findViewById(R.id.ivBackground);
            ivPreset.setDefaultValues();
            ivPreset.setVisibility(View.VISIBLE);
            ivPreset.setMultiTouchDisabled(true);
            // Only index 0 is read; each preset in HardcodedPresets holds exactly one pattern, and
            // an empty pattern list would throw here.
            ivPreset.addShapeImage(getContext(), preset.getCropPatterns().get(0).getImageResId(), true);
        }
        return view;
    }

    public void setPreset(Preset preset) {
        this.preset = preset;
    }
}
