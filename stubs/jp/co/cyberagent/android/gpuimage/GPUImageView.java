// Stand-in for the GPUImage OpenGL renderer (GL does not run here): a plain ImageView showing its
// image with the current filter applied on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GPUImageView extends ImageView {

    private GPUImage gpuImage;

    public GPUImageView(Context context) {
        super(context);
        gpuImage = new GPUImage(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new GPUImage(context);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        refresh();
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
        refresh();
    }

    private void refresh() {
        setImageBitmap(gpuImage.getBitmapWithFilterApplied());
    }
}
