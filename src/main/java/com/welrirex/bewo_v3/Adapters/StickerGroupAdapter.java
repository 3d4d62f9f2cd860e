/*
 * ArrayAdapter that shows sticker thumbnails using the view-holder pattern. The holder is stored
 * as the view's tag, so recycled views skip inflation and findViewById. Each thumbnail is resolved
 * from its name to a drawable id on every getView call.
 */
package com.welrirex.bewo_v3.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.welrirex.bewo_v3.Model.Sticker;
import com.welrirex.bewo_v3.R;

import java.util.List;

public class StickerGroupAdapter extends ArrayAdapter<Sticker> {

    private List<Sticker> stickerItems;
    private Context context;
    private LayoutInflater vi;

    public StickerGroupAdapter(Context context, List<Sticker> stickerItems) {
        // Passes 0 as the layout resource because getView inflates R.layout.item_sticker itself.
        super(context, 0, stickerItems);
        this.stickerItems = stickerItems;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return stickerItems.size();
    }

    @Override
    public Sticker getItem(int position) {
        return stickerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Sticker item = stickerItems.get(position);
        ViewHolder holder;
        // Inflates only when there is no view to recycle; otherwise it reuses the holder saved in
        // the tag.
        if(view == null) {
            view = vi.inflate(R.layout.item_sticker, null);
            holder = new ViewHolder();

            holder.sticker = (ImageView) view.findViewById(R.id.ivSticker);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // getIdentifier returns 0 when the name matches no drawable.
        int resId = context.getResources().getIdentifier(item.getThumbName(), "drawable", context.getPackageName());
        holder.sticker.setImageResource(resId);

        return view;
    }

    private class ViewHolder {
        ImageView sticker;
    }
}
