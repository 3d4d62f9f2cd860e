/*
 * Lists the sounds of one group as upper-case text rows. The row whose resource id matches the
 * selection cached in BewoCache is colored orange and every other row is white. Tapping a row
 * passes its resource id to the listener and rebinds all rows so the colors follow the new
 * selection.
 */
package com.welrirex.bewo_v3.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrirex.bewo_v3.Cache.BewoCache;
import com.welrirex.bewo_v3.Interfaces.BewoEditListener;
import com.welrirex.bewo_v3.MT.MTTextView;
import com.welrirex.bewo_v3.Model.SoundItem;
import com.welrirex.bewo_v3.R;

import java.util.ArrayList;
import java.util.List;

public class SoundGroupAdapter extends RecyclerView.Adapter<SoundGroupAdapter.ViewHolder> {

    private Context context;
    private BewoEditListener mListener;
    private List<SoundItem> soundItems = new ArrayList<>();

    public SoundGroupAdapter(Context context, final BewoEditListener mBewoEditListener, List<SoundItem> soundItems) {
        this.context = context;
        this.mListener = mBewoEditListener;
        this.soundItems = soundItems;
    }

    @Override
    public SoundGroupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sound, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SoundItem item = soundItems.get(position);

        // Both colors are set because a recycled holder may still carry the orange color from
        // another row.
        if(BewoCache.getInstance().getAudioResSelectedName() == item.getResId())
            holder.tvSound.setTextColor(ContextCompat.getColor(context, R.color.orange_bewo));
        else
            holder.tvSound.setTextColor(Color.WHITE);

        holder.tvSound.setText(item.getName().toUpperCase());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is expected to update the cached selection, since the rebind that
                // follows reads it at 429 to choose the colors.
                mListener.onSoundSelected(item.getResId());
                SoundGroupAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return soundItems == null ? 0 : soundItems.size();
    }

    /**
     * Holder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        MTTextView tvSound;

        public ViewHolder(View view) {
            super(view);
            this.itemView = view;
            tvSound = (MTTextView) itemView.findViewById(R.id.tvSound);
        }
    }
}
