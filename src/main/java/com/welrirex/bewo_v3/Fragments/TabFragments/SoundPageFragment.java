/*
 * Builds one page of the sound picker: the sound pack's name in upper case above a vertical list
 * of its sounds, bound by SoundGroupAdapter. setSoundPack must be called before the view is
 * created. With no pack, the title keeps its layout text and the list gets no adapter. refreshData
 * lets a parent ask the list to rebind its rows, and it does nothing until a view has been built
 * with a pack.
 */
package com.welrirex.bewo_v3.Fragments.TabFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrirex.bewo_v3.Adapters.SoundGroupAdapter;
import com.welrirex.bewo_v3.Interfaces.BewoEditListener;
import com.welrirex.bewo_v3.MT.MTTextView;
import com.welrirex.bewo_v3.Model.SoundPack;
import com.welrirex.bewo_v3.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class SoundPageFragment extends Fragment {

    /**
     * Supplied through setSoundPack and read once in onCreateView.
     */
    private SoundPack soundPack;
    private BewoEditListener mListener;
    private Context context;
    /**
     * Stays null until onCreateView runs with a pack; refreshData relies on this to skip the
     * refresh.
     */
    private SoundGroupAdapter soundGroupAdapter;

    public SoundPageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sound_page, container, false);

        RecyclerView rvSounds = (RecyclerView) view.findViewById(R.id.rvSounds);
        context = getContext();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        rvSounds.setLayoutManager(layoutManager);
        rvSounds.setHasFixedSize(true);

        MTTextView tvSoundGroup = (MTTextView) view.findViewById(R.id.tvSoundGroup);
        if (soundPack != null) {
            // toUpperCase without an explicit locale uses the device's default locale.
            tvSoundGroup.setText(soundPack.getName().toUpperCase());
            // The adapter receives the listener captured in onAttach, which may be null.
            soundGroupAdapter = new SoundGroupAdapter(context, mListener, soundPack.getSoundItems());
            rvSounds.setAdapter(soundGroupAdapter);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BewoEditListener){
            mListener = (BewoEditListener) context;
        }
    }

    /**
     * Only feeds the next onCreateView; a view already built keeps its old pack.
     */
    public void setSoundPack(SoundPack soundPack){
        this.soundPack = soundPack;
    }

    public void refreshData(){
        if (soundGroupAdapter != null){
            soundGroupAdapter.notifyDataSetChanged();
        }
    }
}
