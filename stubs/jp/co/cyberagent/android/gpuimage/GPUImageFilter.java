// Stand-in for the GPUImage OpenGL renderer (GL does not run here): the base filter, which leaves
// the image as it is. Filters work on the CPU, on ARGB pixels.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    public GPUImageFilter() {}

    /** Changes the ARGB pixels in place. The base filter changes nothing. */
    protected void filterPixels(int[] pixels) {}
}
