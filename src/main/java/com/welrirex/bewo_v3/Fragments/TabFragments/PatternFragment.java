/*
 * Shows the available patterns in a horizontal list. It hands the pattern data from
 * BewoConstraints, together with the host's edit and share callbacks, to PatternsAdapter. Because
 * onAttach runs before onCreateView, both callbacks are already captured when the adapter is
 * built. Either callback is null if the activity does not implement that interface. The index
 * given to setPatternIndex is only stored in a field.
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

import com.welrirex.bewo_v3.Adapters.PatternsAdapter;
import com.welrirex.bewo_v3.BewoApplication;
import com.welrirex.bewo_v3.Interfaces.BewoEditListener;
import com.welrirex.bewo_v3.Interfaces.ShareCallback;
import com.welrirex.bewo_v3.R;
import com.welrirex.bewo_v3.Utils.BewoConstraints;

/**
 * A simple {@link Fragment} subclass.
 */
public class PatternFragment extends Fragment {

    /**
     * Captured in onAttach and passed to the adapter, which reports share actions through it.
     */
    private ShareCallback mShareCallback;
    private int patternIndex;
    /**
     * Captured in onAttach and passed to the adapter for pattern selection.
     */
    private BewoEditListener mListener;

    public PatternFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pattern, container, false);

        // Tracking
        ((BewoApplication) getActivity().getApplication()).trackScreen("Pattern Fragment");

        RecyclerView rvPatterns = (RecyclerView) view.findViewById(R.id.rvPatterns);
        // Horizontal and not reversed, so the first pattern is on the left.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // item changes need no relayout of the list itself.
        rvPatterns.setHasFixedSize(true);
        rvPatterns.setLayoutManager(layoutManager);
        // The adapter gets whatever the callback fields hold at this moment. If they are replaced
        // later, a built adapter keeps the old references.
        PatternsAdapter adapter = new PatternsAdapter(getContext(), BewoConstraints.getInstance()
                .getPatterns(), mListener, mShareCallback);
        rvPatterns.setAdapter(adapter);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The two interfaces are checked separately, so the host may implement either, both or
        // neither.
        if (context instanceof BewoEditListener){
            mListener = (BewoEditListener) context;
        }

        if (context instanceof ShareCallback){
            mShareCallback = (ShareCallback) context;
        }
    }

    public void setPatternIndex(int patternIndex){
        this.patternIndex = patternIndex;
    }

}
