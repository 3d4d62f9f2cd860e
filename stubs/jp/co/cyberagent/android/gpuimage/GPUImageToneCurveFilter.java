// Stand-in for the GPUImage OpenGL renderer (GL does not run here): tone curves on the CPU, read
// from a Photoshop .acv file. The file holds a 16-bit big-endian version, a 16-bit curve count,
// then per curve a 16-bit point count and that many (output, input) 16-bit pairs in 0..255. The
// curves are, in order, composite (RGB), red, green, blue; missing ones leave values as they are.
// Each curve becomes a 256-entry table by linear interpolation between its points; the composite
// table is applied first, then the channel's own.
package jp.co.cyberagent.android.gpuimage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {

    private static final int COMPOSITE = 0;
    private static final int RED = 1;
    private static final int GREEN = 2;
    private static final int BLUE = 3;

    // One table per curve: composite, red, green, blue.
    private final int[][] tables = new int[4][];

    public GPUImageToneCurveFilter() {
        for (int i = 0; i < tables.length; i++) {
            tables[i] = identity();
        }
    }

    /**
     * Reads the curves of an .acv file. The stream is not closed. On a read error nothing is
     * changed and the IOException is passed on.
     */
    public void setFromCurveFileInputStream(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        in.readUnsignedShort(); // version
        int curveCount = in.readUnsignedShort();
        int[][] read = new int[4][];
        for (int i = 0; i < curveCount; i++) {
            int pointCount = in.readUnsignedShort();
            int[] outputs = new int[pointCount];
            int[] inputs = new int[pointCount];
            for (int p = 0; p < pointCount; p++) {
                outputs[p] = clamp(in.readUnsignedShort());
                inputs[p] = clamp(in.readUnsignedShort());
            }
            if (i < read.length) {
                read[i] = table(inputs, outputs);
            }
        }
        for (int i = 0; i < tables.length; i++) {
            tables[i] = read[i] != null ? read[i] : identity();
        }
    }

    @Override
    protected void filterPixels(int[] pixels) {
        int[] rgb = tables[COMPOSITE];
        int[] red = tables[RED];
        int[] green = tables[GREEN];
        int[] blue = tables[BLUE];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = red[rgb[(c >> 16) & 0xff]];
            int g = green[rgb[(c >> 8) & 0xff]];
            int b = blue[rgb[c & 0xff]];
            pixels[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }

    private static int[] identity() {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = i;
        }
        return table;
    }

    /**
     * Points are sorted by input. Below the first point and above the last the curve stays at
     * their outputs; in between it is a straight line. No points leaves values as they are.
     */
    private static int[] table(int[] inputs, int[] outputs) {
        int n = inputs.length;
        if (n == 0) {
            return identity();
        }
        // Insertion sort by input; curves have only a handful of points.
        for (int i = 1; i < n; i++) {
            int x = inputs[i];
            int y = outputs[i];
            int j = i - 1;
            while (j >= 0 && inputs[j] > x) {
                inputs[j + 1] = inputs[j];
                outputs[j + 1] = outputs[j];
                j--;
            }
            inputs[j + 1] = x;
            outputs[j + 1] = y;
        }
        int[] table = new int[256];
        int k = 0;
        for (int v = 0; v < 256; v++) {
            if (v <= inputs[0]) {
                table[v] = outputs[0];
            } else if (v >= inputs[n - 1]) {
                table[v] = outputs[n - 1];
            } else {
                while (inputs[k + 1] < v) {
                    k++;
                }
                int x0 = inputs[k];
                int x1 = inputs[k + 1];
                int y0 = outputs[k];
                int y1 = outputs[k + 1];
                table[v] = x1 == x0 ? y1 : clamp(Math.round(y0 + (y1 - y0) * (float) (v - x0) / (x1 - x0)));
            }
        }
        return table;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
