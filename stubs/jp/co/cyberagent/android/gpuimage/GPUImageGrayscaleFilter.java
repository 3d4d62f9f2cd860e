// Stand-in for the GPUImage OpenGL renderer (GL does not run here): grayscale on the CPU, each
// pixel set to its luminance 0.2125 R + 0.7154 G + 0.0721 B; alpha is kept.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    public GPUImageGrayscaleFilter() {}

    @Override
    protected void filterPixels(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            int l = Math.round(0.2125f * r + 0.7154f * g + 0.0721f * b);
            if (l > 255) {
                l = 255;
            }
            pixels[i] = (c & 0xff000000) | (l << 16) | (l << 8) | l;
        }
    }
}
