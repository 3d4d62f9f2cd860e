/*
 * Hosts the effect tabs of the editor. Each selected tab puts its panel fragment into tabContainer
 * and tells the host, through BewoEditListener, whether sticker multitouch is on and whether the
 * confirm button shows. Panels go on a back stack that is popped before each new one is added, so
 * usually one panel entry is live at a time. Each panel is tagged with its class name so the
 * reselect handler can look it up. For videos, as reported by BewoCache, the last two tabs are
 * dropped. The host must implement BewoEditListener before any tab is selected.
 */
package com.welrirex.bewo_v3.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrirex.bewo_v3.Cache.BewoCache;
import com.welrirex.bewo_v3.Fragments.TabFragments.BackgroundFragment;
import com.welrirex.bewo_v3.Fragments.TabFragments.FilterFragment;
import com.welrirex.bewo_v3.Fragments.TabFragments.PatternFragment;
import com.welrirex.bewo_v3.Fragments.TabFragments.SoundsFragment;
import com.welrirex.bewo_v3.Fragments.TabFragments.StickersFragment;
import com.welrirex.bewo_v3.Fragments.TabFragments.TransparencyFragment;
import com.welrirex.bewo_v3.Interfaces.BewoEditListener;
import com.welrirex.bewo_v3.MT.MTTextView;
import com.welrirex.bewo_v3.R;

import java.util.Arrays;

public class BewoEditFragment extends Fragment {

    /**
     * Set in onAttach only when the host implements BewoEditListener; every tab handler calls it.
     */
    private BewoEditListener mListener;

    private TabLayout tabLayout;

    /**
     * Order matters: positions 0 to 5 in the switch statements below follow this array.
     */
    private String[] tabNames = {"COLORS", "TRANSPARENCY", "STICKERS", "PATTERNS", "FILTERS", "SOUNDS"};

    /**
     * Only read in this class, so PatternFragment receives 0.
     */
    private int patternIndex = 0;

    public BewoEditFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bewo_edit, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tlEffects);
        setUpTabLayout(inflater);
        return view;
    }


    private void setUpTabLayout(final LayoutInflater li) {

        if (BewoCache.getInstance().isVideoFile()) {
            // copyOfRange(0, length - 2) keeps indices 0 to 3: the six names become COLORS,
            // TRANSPARENCY, STICKERS, PATTERNS, so videos get no filters or sounds tab.
            tabNames = Arrays.copyOfRange(tabNames, 0, tabNames.length - 2);
        }

        for (String name : tabNames) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(createCustomTab(li, name)));
        }

        // Attached after all tabs are added, and the first added tab is already selected by then,
        // so that initial selection never reaches onTabSelected.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tabLayout.getSelectedTabPosition();
                switch (position) {
                    // The colour and transparency panels use the plain pushFragment swap with no
                    // animation, turn sticker touch off and hide the button.
                    case 0:
                        BackgroundFragment backgroundFragment = new BackgroundFragment();
                        pushFragment(backgroundFragment);
                        mListener.setIvStickersMultitouchDisabled(true);
                        mListener.setFabVisible(false);
                        break;
                    case 1:
                        TransparencyFragment transparencyFragment = new TransparencyFragment();
                        pushFragment(transparencyFragment);
                        mListener.setIvStickersMultitouchDisabled(true);
                        mListener.setFabVisible(false);
                        break;
                    case 2:
                        // Pops the previous tab's panel first, so when stickers already exist the
                        // container is left without a panel and only the placed stickers respond
                        // to touch.
                        if (getFragmentManager().getBackStackEntryCount() > 0) {
                            getFragmentManager().popBackStackImmediate();
                        }
                        // With no stickers yet, the picker slides in from the bottom; once the
                        // cache reports placed stickers, no picker is shown and the button is made
                        // visible instead. Both branches turn sticker multitouch on, and this is
                        // the only tab that does so.
                        if (BewoCache.getInstance().stickersSize() == 0) {
                            final StickersFragment stickersFragment = new StickersFragment();
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(
                                    R.anim.enter_from_bottom,
                                    R.anim.exit_to_bottom,
                                    R.anim.enter_from_bottom,
                                    R.anim.exit_to_bottom)
                                    .replace(R.id.tabContainer, stickersFragment, stickersFragment.getClass().getName())
                                    .addToBackStack(stickersFragment.getClass().getName()).commitAllowingStateLoss();
                            mListener.setFabVisible(false);
                            mListener.setIvStickersMultitouchDisabled(false);
                        } else {
                            mListener.setFabVisible(true);
                            mListener.setIvStickersMultitouchDisabled(false);
                        }
                        break;
                    case 3:
                        if (getFragmentManager().getBackStackEntryCount() > 0) {
                            getFragmentManager().popBackStackImmediate();
                        }
                        // The pattern panel gets patternIndex before it is pushed, so its starting
                        // selection is set when it is created.
                        PatternFragment patternFragment = new PatternFragment();
                        patternFragment.setPatternIndex(patternIndex);
                        pushFragment(patternFragment);
                        mListener.setIvStickersMultitouchDisabled(true);
                        mListener.setFabVisible(false);
                        break;
                    case 4:
                        if (BewoCache.getInstance().isVideoFile()) {
                            TabLayout.Tab default_tab = tabLayout.getTabAt(0);
                            tab.select();
                        } else {
                            FilterFragment filterFragment = new FilterFragment();
                            pushFragment(filterFragment);
                            mListener.setIvStickersMultitouchDisabled(true);
                            mListener.setFabVisible(false);
                        }
                        break;
                    case 5:
                        if (BewoCache.getInstance().isVideoFile()) {
                            TabLayout.Tab default_tab = tabLayout.getTabAt(0);
                            tab.select();
                        } else {
                            // The sounds panel replaces the previous one with the same slide
                            // animation as the sticker picker, tagged with its class name so
                            // onTabReselected can check whether it is still shown.
                            if (getFragmentManager().getBackStackEntryCount() > 0) {
                                getFragmentManager().popBackStackImmediate();
                            }
                            SoundsFragment soundsFragment = new SoundsFragment();
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction
                                    .setCustomAnimations(
                                            R.anim.enter_from_bottom,
                                            R.anim.exit_to_bottom,
                                            R.anim.enter_from_bottom,
                                            R.anim.exit_to_bottom)
                                    .replace(R.id.tabContainer, soundsFragment, soundsFragment.getClass().getName())
                                    .addToBackStack(soundsFragment.getClass().getName()).commitAllowingStateLoss();
                            mListener.setIvStickersMultitouchDisabled(true);
                            mListener.setFabVisible(false);
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Fires when the current tab is tapped again. Only stickers and sounds respond,
                // and only when their tagged panel is no longer in the manager, for example after
                // the back stack entry was popped. This keeps a panel that is already showing from
                // being added twice.
                int position = tabLayout.getSelectedTabPosition();
                switch (position) {
                    case 2:
                        if (getFragmentManager().findFragmentByTag(StickersFragment.class.getName()) == null) {
                            if (BewoCache.getInstance().stickersSize() == 0) {
                                final StickersFragment stickersFragment = new StickersFragment();
                                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(
                                        R.anim.enter_from_bottom,
                                        R.anim.exit_to_bottom,
                                        R.anim.enter_from_bottom,
                                        R.anim.exit_to_bottom)
                                        .replace(R.id.tabContainer, stickersFragment, stickersFragment.getClass().getName())
                                        .addToBackStack(stickersFragment.getClass().getName()).commitAllowingStateLoss();
                                mListener.setFabVisible(false);
                                mListener.setIvStickersMultitouchDisabled(false);
                            } else {
                                mListener.setFabVisible(true);
                                mListener.setIvStickersMultitouchDisabled(false);
                            }
                        }
                        break;
                    case 5:
                        if (BewoCache.getInstance().isVideoFile()) {
                            TabLayout.Tab default_tab = tabLayout.getTabAt(0);
                            tab.select();
                        } else {
                            if (getFragmentManager().findFragmentByTag(SoundsFragment.class.getName()) == null) {
                                SoundsFragment soundsFragment = new SoundsFragment();
                                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                fragmentTransaction
                                        .setCustomAnimations(
                                                R.anim.enter_from_bottom,
                                                R.anim.exit_to_bottom,
                                                R.anim.enter_from_bottom,
                                                R.anim.exit_to_bottom)
                                        .replace(R.id.tabContainer, soundsFragment, soundsFragment.getClass().getName())
                                        .addToBackStack(soundsFragment.getClass().getName()).commitAllowingStateLoss();
                                mListener.setIvStickersMultitouchDisabled(true);
                                mListener.setFabVisible(false);
                            }
                        }
                        break;
                }
            }
        });

        // Shows the colour panel for the first tab, whose initial selection was never reported to
        // the listener.
        BackgroundFragment backgroundFragment = new BackgroundFragment();
        pushFragment(backgroundFragment);
    }

    /**
     * Pops at most one back stack entry, then replaces the container content and records the new
     * panel on the back stack under its class name. Since each push pops one entry and adds one, a
     * run of pushes keeps the stack at a single entry. Nothing happens when the fragment has no
     * manager. commitAllowingStateLoss lets the swap run even after state is saved; the change is
     * then lost if the activity is restored.
     */
    private void pushFragment(Fragment fragmentToPush) {

        if (getFragmentManager() != null) {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStackImmediate();
            }
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.tabContainer, fragmentToPush, fragmentToPush.getClass().getName())
                    .addToBackStack(fragmentToPush.getClass().getName()).commitAllowingStateLoss();
        }
    }

    private View createCustomTab(LayoutInflater li, String title) {
        // Inflated with no parent because TabLayout attaches the custom view itself; the title is
        // uppercased before display.
        MTTextView custom_tab = (MTTextView) li.inflate(R.layout.tab_custom, null);
        custom_tab.setText(title.toUpperCase());
        return custom_tab;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement BewoEditListener leaves mListener null.
        if (context instanceof BewoEditListener) {
            mListener = (BewoEditListener) context;
        }
    }
}
