/*
 * Hosts the sticker picker: a ViewPager of sticker pack pages from StickersPagerAdapter and a row
 * of dots marking the current page. The dots are rebuilt from the sticker pack count in
 * BewoConstraints on creation and on each page selection, with the current dot tinted orange. It
 * keeps no listener of its own, because each page fragment gets the host in its own onAttach.
 */
package com.welrirex.bewo_v3.Fragments.TabFragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrirex.bewo_v3.Adapters.StickersPagerAdapter;
import com.welrirex.bewo_v3.BewoApplication;
import com.welrirex.bewo_v3.R;
import com.welrirex.bewo_v3.Utils.BewoConstraints;

/**
 * A simple {@link Fragment} subclass.
 */
public class StickersFragment extends Fragment {

    private ViewPager viewPager;
    private LinearLayout llDotPager;

    public StickersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_stickers, container, false);

        // Tracking
        ((BewoApplication) getActivity().getApplication()).trackScreen("Sticker Fragment");

        llDotPager = (LinearLayout) view.findViewById(R.id.llDotPager);
        // Draws the dots for page 0 before the pager is set up, so the indicator is right before
        // any page change is reported.
        setUpDots(inflater, 0);

        viewPager = (ViewPager) view.findViewById(R.id.vpStickers);
        // The child fragment manager keeps the page fragments nested under this fragment.
        StickersPagerAdapter stickersPagerAdapter = new StickersPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(stickersPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //Unimplemented
            }

            @Override
            public void onPageSelected(int position) {
                // Uses the inflater captured from onCreateView to rebuild every dot for the new
                // page.
                setUpDots(inflater, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //Unimplemented
            }
        });
        viewPager.setCurrentItem(0);

        return view;
    }

    /**
     * Removes all dots and inflates one per sticker pack on each call. The count comes from
     * BewoConstraints, not from the pager adapter.
     */
    private void setUpDots(LayoutInflater inflater, int currentPage) {
        llDotPager.removeAllViews();
        for (int i = 0; i < BewoConstraints.getInstance().getStickerPackList().size(); i++) {
            // A null parent means the root layout attributes of the dot layout are dropped, and
            // addView supplies default parameters.
            ImageView ivDot = (ImageView) inflater.inflate(R.layout.imageview_dot_pager, null);
            if (currentPage == i) {
                // Only the dot at the current page is tinted; SRC_IN keeps its shape and replaces
                // its colour.
                ivDot.setColorFilter(ContextCompat.getColor(getContext(), R.color.orange_bewo), PorterDuff.Mode.SRC_IN);
            }
            llDotPager.addView(ivDot);
        }
    }

}
