package com.welrirex.bewo_v3.Fragments.TabFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrirex.bewo_v3.Adapters.FiltersAdapter;
import com.welrirex.bewo_v3.BewoApplication;
import com.welrirex.bewo_v3.Interfaces.BewoEditListener;
import com.welrirex.bewo_v3.R;
import com.welrirex.bewo_v3.Utils.BewoConstraints;

/**
 * A simple {@link Fragment} subclass.
 */
public class FilterFragment extends Fragment {

    private BewoEditListener mListener;

    public FilterFragment() {
        // Required empty public constructor
    }

    /**
     * onAttach has already run, so the listener passed to the adapter is whatever the host
     * provided, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_filter, container, false);

        // Tracking
        ((BewoApplication) getActivity().getApplication()).trackScreen("Filter Fragment");

        RecyclerView rvFilters = (RecyclerView) view.findViewById(R.id.rvFilters);
        // Single horizontal row of filter previews.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        rvFilters.setHasFixedSize(true);
        rvFilters.setLayoutManager(layoutManager);
        FiltersAdapter adapter = new FiltersAdapter(getContext(), BewoConstraints.getInstance()
                .getFilters(), mListener);
        rvFilters.setAdapter(adapter);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BewoEditListener){
            mListener = (BewoEditListener) context;
        }
    }

}
