/*
 * Shows shape thumbnails and resolves each drawable by name at runtime. While the SHARE_SHAPES
 * preference is false, locked shapes show a lock icon and a tap starts a share; a successful share
 * saves the flag and rebinds the list. Unlocked shapes resolve their full drawable at tap time and
 * pass its id to ShapeCallback. No selection state is kept, so a selection does not trigger a
 * rebind.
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
import com.welrirex.bewo_v3.Interfaces.ShapeCallback;
import com.welrirex.bewo_v3.Interfaces.ShareCallback;
import com.welrirex.bewo_v3.MT.MTPreferencesManager;
import com.welrirex.bewo_v3.Model.Shape;
import com.welrirex.bewo_v3.R;
import com.welrirex.bewo_v3.Utils.BewoConstraints;

import java.util.ArrayList;
import java.util.List;

public class ShapesAdapter
        extends RecyclerView.Adapter<ShapesAdapter.ShapeHolder> {

    /**
     * The empty list only matters until the constructor replaces it with the list from
     * BewoConstraints.
     */
    private List<Shape> shapes = new ArrayList<>();

    private Context mContext;
    private ShapeCallback shapeCallback;
    private final ShareCallback shareCallback;

    public ShapesAdapter(Context context, ShapeCallback shapeCallback, ShareCallback mShareListener) {
        this.mContext = context;
        this.shapeCallback = shapeCallback;
        this.shareCallback = mShareListener;
        this.shapes = BewoConstraints.getInstance().getShapes();
    }

    @Override
    public ShapeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shape, parent, false);
        ShapeHolder holder = new ShapeHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ShapeHolder holder, int position) {
        final Shape item = shapes.get(position);
        // getIdentifier returns 0 when no drawable has that name, so a wrong thumbnail name gives
        // resource id 0.
        int resId = mContext.getResources().getIdentifier(item.getThumbName(), "drawable", mContext.getPackageName());
        holder.shapeImage.setImageResource(resId);
        // One preference covers all locked shapes, so one successful share unlocks every one of
        // them.
        if(item.isLocked() && !MTPreferencesManager.getPreferenceValueBoolean(mContext, MTPreferencesManager.SHARE_SHAPES)) {
            holder.lockedImage.setVisibility(View.VISIBLE);
            holder.shapeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareCallback.onShare(new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            // Saving the flag and rebinding makes the check at 331 fail, which
                            // swaps lock icons and listeners in a single pass.
                            MTPreferencesManager.savePreferenceValue(mContext, MTPreferencesManager.SHARE_SHAPES, true);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onCancel() {}

                        @Override
                        public void onError(FacebookException error) {}
                    }, "Unlock Shapes");
                }
            });
        }
        else {
            holder.lockedImage.setVisibility(View.GONE);
            holder.shapeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full-size drawable is looked up by getResName, a separate name from the
                    // thumbnail name used at 329, and only when the item is tapped.
                    int resId = mContext.getResources().getIdentifier(item.getResName(), "drawable", mContext.getPackageName());
                    shapeCallback.onShapeSelected(resId);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero items instead of failing.
        return shapes == null ? 0 : shapes.size();
    }

    /**
     * Holder
     */
    public static class ShapeHolder extends RecyclerView.ViewHolder {

        View itemView;
        ImageView shapeImage;
        ImageView lockedImage;

        public ShapeHolder(View view) {
            super(view);
            // Holds the same view as the itemView field of RecyclerView.ViewHolder, which this
            // field hides.
            this.itemView = view;
            shapeImage = (ImageView) itemView.findViewById(R.id.ivShape);
            lockedImage = (ImageView) itemView.findViewById(R.id.ivLocked);
        }
    }
}
