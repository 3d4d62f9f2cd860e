/*
 * Lists pattern thumbnails and gates locked patterns behind a share. While the SHARE_PATTERNS
 * preference is false, a locked item shows a lock icon, and tapping it starts a share through
 * ShareCallback. A successful share stores the preference and rebinds the list. Unlocked items
 * report their resource id and position to the listener and then rebind, so the selected highlight
 * read from BewoCache moves.
 */
package com.welrirex.bewo_v3.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.welrirex.bewo_v3.Cache.BewoCache;
import com.welrirex.bewo_v3.Interfaces.BewoEditListener;
import com.welrirex.bewo_v3.Interfaces.ShareCallback;
import com.welrirex.bewo_v3.MT.MTPreferencesManager;
import com.welrirex.bewo_v3.MT.MTRoundedImageView;
import com.welrirex.bewo_v3.Model.Pattern;
import com.welrirex.bewo_v3.R;

import java.util.List;

public class PatternsAdapter extends RecyclerView.Adapter<PatternsAdapter.ViewHolder> {

    private Context mContext;
    private final BewoEditListener mListener;
    private final ShareCallback mShareCallback;
    private List<Pattern> listItems;

    public PatternsAdapter(Context context, List<Pattern> listItems, final BewoEditListener mListener, final ShareCallback mShareCallback) {
        this.mContext = context;
        this.listItems = listItems;
        this.mListener = mListener;
        this.mShareCallback = mShareCallback;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.item_pattern, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Declared final so the click listeners below can use it.
        final Pattern item = listItems.get(position);

        MTRoundedImageView ivPattern = holder.iv;
        // Both branches are set because a recycled holder may still be marked selected from
        // another position.
        if(BewoCache.getInstance().getPatternSelectedPosition() == position)
            ivPattern.setSelected(true);
        else
            ivPattern.setSelected(false);

        ivPattern.setImageResource(item.getThumbId());
        // One boolean covers every locked pattern, so a single successful share unlocks all of
        // them at once.
        if(item.isLocked() && !MTPreferencesManager.getPreferenceValueBoolean(mContext, MTPreferencesManager.SHARE_PATTERNS)) {
            holder.ivLocked.setVisibility(View.VISIBLE);
            ivPattern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "Unlock Patterns" text is passed along with the callback that handles
                    // the result of the share.
                    mShareCallback.onShare(new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            // Once the flag is saved, rebinding makes the check at 188 fail, so
                            // lock icons are hidden and the selection listener replaces the share
                            // listener.
                            MTPreferencesManager.savePreferenceValue(mContext, MTPreferencesManager.SHARE_PATTERNS, true);
                            notifyDataSetChanged();
                        }

                        // On cancel or error nothing is saved, so the item stays locked and the
                        // next tap starts the share again.
                        @Override
                        public void onCancel() {}

                        @Override
                        public void onError(FacebookException error) {}
                    }, "Unlock Patterns");
                }
            });
        }
        else {
            // The lock icon is hidden explicitly because a recycled holder may still show it from
            // a locked item.
            holder.ivLocked.setVisibility(View.GONE);
            ivPattern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Passes both the pattern's resource id and its position, then rebinds
                        // every row so the highlight follows.
                        mListener.onPatternSelected(item.getResId(), position);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected MTRoundedImageView iv;
        protected ImageView ivLocked;

        public ViewHolder(View itemView) {
            super(itemView);

            iv = (MTRoundedImageView) itemView.findViewById(R.id.ivPatternButton);
            ivLocked = (ImageView) itemView.findViewById(R.id.ivLockedP);
        }
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }
}
