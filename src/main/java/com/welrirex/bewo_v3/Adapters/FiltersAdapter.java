/*
 * Shows one preview thumbnail for each filter name in a RecyclerView. The constructor decodes a
 * small square copy of the cached image once and loads it into a single GPUImage. Every bind sets
 * a new filter on that shared GPUImage and renders a fresh bitmap from it, so each rendered
 * preview depends on the filter set just before it. A tap reports the position to the listener and
 * rebinds every row, so the selected highlight read from BewoCache moves to the new choice.
 */
package com.welrirex.bewo_v3.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrirex.bewo_v3.Cache.BewoCache;
import com.welrirex.bewo_v3.Interfaces.BewoEditListener;
import com.welrirex.bewo_v3.MT.MTBitmapDecoder;
import com.welrirex.bewo_v3.MT.MTRoundedImageView;
import com.welrirex.bewo_v3.R;

import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

public class FiltersAdapter extends RecyclerView.Adapter<FiltersAdapter.ViewHolder> {

    private Context mContext;
    private final BewoEditListener mListener;
    private String[] listItems;

    private Bitmap thumbnail;
    private GPUImage gpuImage;

    public FiltersAdapter(Context context, String[] listItems, final BewoEditListener mListener) {
        this.listItems = listItems;
        this.mContext = context;
        // Converts 75 dp to pixels for the current screen density; at density 2.0 this gives 150
        // px, used as both the width and the height of the thumbnail.
        int sizePx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, context.getResources().getDisplayMetrics());
        thumbnail = MTBitmapDecoder.decodeCropAndScaleBitmap(BewoCache.getInstance().getAbsolutePath(), sizePx, sizePx, 1);
        gpuImage = new GPUImage(mContext);
        // The thumbnail is set once here, and every later bind filters this same image rather than
        // decoding it again.
        gpuImage.setImage(thumbnail);
        this.mListener = mListener;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.item_filter, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        ImageView ivFilter = holder.iv;
        // Clears whatever bitmap a recycled view still holds before the new preview is rendered
        // below.
        ivFilter.setImageBitmap(null);
        ivFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    // The position captured at bind time is reported, then every row is rebound so
                    // the selected state checked at 75 follows the new choice.
                    mListener.onFilterSelected(position);
                    FiltersAdapter.this.notifyDataSetChanged();
                }
            }
        });

        // Both branches are needed because holders are recycled and may still carry a selected
        // state from another position.
        if(BewoCache.getInstance().getFilterSelectedPosition() == position)
            ivFilter.setSelected(true);
        else
            ivFilter.setSelected(false);

        setFilter(ivFilter, position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected MTRoundedImageView iv;

        public ViewHolder(View itemView) {
            super(itemView);

            iv = (MTRoundedImageView) itemView.findViewById(R.id.ivFilter);
        }
    }

    @Override
    public int getItemCount() {
        return listItems.length;
    }

    /**
     * Names other than "inkwell" are opened as asset files holding tone curves, and "inkwell" maps
     * to grayscale.
     */
    public void setFilter(ImageView ivFilter, int position) {

        // Any name other than "inkwell" is passed to the asset manager as a file path.
        String fileName = listItems[position];
        if(!fileName.equals("inkwell")) {
            GPUImageToneCurveFilter actualfilter = new GPUImageToneCurveFilter();
            InputStream is;
            // If the asset cannot be opened or parsed, the exception is swallowed and the filter
            // from the previous call stays on gpuImage, so the preview at 120 is rendered with
            // that filter.
            try {
                is = mContext.getAssets().open(fileName);
                actualfilter.setFromCurveFileInputStream(is);
                is.close();
                gpuImage.setFilter(actualfilter);
            } catch (IOException e) {
            }
        }
        else
            gpuImage.setFilter(new GPUImageGrayscaleFilter());

        // Rendering runs during each bind, so scrolling re-renders a preview every time a row is
        // bound.
        ivFilter.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
    }

}
