/*
 * Builds one page of the sticker picker: the sticker pack's name above a four-column grid of its
 * stickers, bound by StickerGroupAdapter. setStickerPack must be called before onCreateView.
 * Without a pack, the grid gets neither an adapter nor a click handler. Tapping a sticker looks up
 * a drawable resource by that sticker's resource name and sends the resulting id to the host
 * through onStickerSelected.
 */
package com.welrirex.bewo_v3.Fragments.TabFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welrirex.bewo_v3.Adapters.StickerGroupAdapter;
import com.welrirex.bewo_v3.Interfaces.BewoEditListener;
import com.welrirex.bewo_v3.MT.MTTextView;
import com.welrirex.bewo_v3.Model.StickerPack;
import com.welrirex.bewo_v3.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class StickerPageFragment extends Fragment {

    private Context context;
    private BewoEditListener mListener;
    /**
     * Supplied by the creator through setStickerPack and read in onCreateView and in the click
     * handler.
     */
    private StickerPack stickerPack;

    public StickerPageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sticker_page, container, false);

        GridView gvStickers = (GridView) view.findViewById(R.id.gvStickers);
        // Set in code after inflation, so it overrides any column count in the layout.
        gvStickers.setNumColumns(4);
        // Kept in a field so the click handler can resolve resources later.
        context = getContext();
        MTTextView tvStickerGroup = (MTTextView) view.findViewById(R.id.tvStickerGroup);
        if (stickerPack != null) {
            tvStickerGroup.setText(stickerPack.getName());

            StickerGroupAdapter stickerGroupAdapter = new StickerGroupAdapter(context, stickerPack.getStickers());
            gvStickers.setAdapter(stickerGroupAdapter);

            gvStickers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // If the host does not implement the listener, taps do nothing.
                    if (mListener != null){
                        // The grid position indexes the pack's sticker list. getIdentifier
                        // resolves the name among this app's drawables at run time and returns 0
                        // when none matches, so the host can receive 0.
                        int resId = context.getResources().getIdentifier(stickerPack.getStickers()
                                .get(position).getResName(), "drawable", context
                                .getPackageName());
                        mListener.onStickerSelected(resId);
                    }
                }
            });
        }

        return view;
    }

    /**
     * Only stores the pack; a page that is already created keeps the pack it was built with.
     */
    public void setStickerPack(StickerPack stickerPack){
        this.stickerPack = stickerPack;


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BewoEditListener){
            mListener = (BewoEditListener) context;
        }
    }
}
