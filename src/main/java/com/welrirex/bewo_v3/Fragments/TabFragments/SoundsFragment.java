/*
 * Hosts the sound picker: a ViewPager of sound pack pages, a row of dots marking the current page,
 * and a confirm button. The dot row is rebuilt from the sound pack count in BewoConstraints on
 * creation and on each page selection, with the current dot tinted orange. On creation it asks the
 * host to play the selected sound. The confirm button calls onSoundConfirm. refreshPagesData walks
 * the adapter's pages and refreshes each list, and it needs onCreateView to have run so that
 * viewPager is set.
 */
package com.welrirex.bewo_v3.Fragments.TabFragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrirex.bewo_v3.Adapters.SoundPagerAdapter;
import com.welrirex.bewo_v3.BewoApplication;
import com.welrirex.bewo_v3.Interfaces.BewoEditListener;
import com.welrirex.bewo_v3.R;
import com.welrirex.bewo_v3.Utils.BewoConstraints;

/**
 * A simple {@link Fragment} subclass.
 */
public class SoundsFragment extends Fragment {

    private BewoEditListener mListener;
    private ViewPager viewPager;
    private LinearLayout llDotPager;
    private FloatingActionButton fabConfirm;

    public SoundsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sounds, container, false);

        // Tracking
        ((BewoApplication) getActivity().getApplication()).trackScreen("Sound Fragment");

        llDotPager = (LinearLayout) view.findViewById(R.id.llDotPager);
        // Dots are drawn for page 0 before the pager exists, so the indicator is correct before
        // any page change is reported.
        setUpDots(inflater, 0);

        viewPager = (ViewPager) view.findViewById(R.id.vpSound);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new SoundPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //Unimplemented
            }

            @Override
            public void onPageSelected(int position) {
                // Reuses the inflater from onCreateView, which is why that parameter is final.
                setUpDots(inflater, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //Unimplemented
            }
        });
        viewPager.setCurrentItem(0);

        // Null-checked because the host may not implement BewoEditListener.
        if (mListener != null){
            mListener.playSelectedSound();
        }

        fabConfirm = (FloatingActionButton) view.findViewById(R.id.fabConfirm);
        fabConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the call above, this uses the listener without a null check.
                mListener.onSoundConfirm();
            }
        });

        return view;
    }

    /**
     * Rebuilds the indicator from scratch on each call. The dot count comes from BewoConstraints'
     * sound pack list, not from the adapter's getCount.
     */
    private void setUpDots(LayoutInflater inflater, int currentPage) {
        llDotPager.removeAllViews();
        for (int i = 0; i < BewoConstraints.getInstance().getSoundPackList().size(); i++) {
            // Inflated with a null parent, so the layout's root layout attributes are dropped and
            // addView supplies default parameters.
            ImageView ivDot = (ImageView) inflater.inflate(R.layout.imageview_dot_pager, null);
            if (currentPage == i) {
                // SRC_IN keeps the dot's shape and fills it with the orange tint. The other dots
                // keep their drawn colour.
                ivDot.setColorFilter(ContextCompat.getColor(getContext(), R.color.orange_bewo), PorterDuff.Mode.SRC_IN);
            }
            llDotPager.addView(ivDot);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BewoEditListener){
            mListener = (BewoEditListener) context;
        }
    }

    /**
     * Reaches the fragments that SoundPagerAdapter.getItem returns for each index. Each one must
     * be a SoundPageFragment, or the cast throws.
     */
    public void refreshPagesData(){
        if (viewPager.getAdapter() != null){
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++){
                ((SoundPageFragment) ((SoundPagerAdapter) viewPager.getAdapter()).getItem(i)).refreshData();
            }
        }
    }

}
