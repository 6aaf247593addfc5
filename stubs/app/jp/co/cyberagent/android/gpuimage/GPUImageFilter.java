// Stand-in for GPUImage's filter base class (jp.co.cyberagent.android.gpuimage), whose filters are
// OpenGL ES shaders run on the GPU; Robolectric has no OpenGL ES, so this stand-in and its
// subclasses apply the same filters on the CPU over getPixels/setPixels.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

    /** Filters a copy of the picture into a new bitmap; the plain filter passes it through. */
    Bitmap apply(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(filter(px, w, h), 0, w, 0, 0, w, h);
        return out;
    }

    int[] filter(int[] px, int w, int h) {
        return px;
    }

    /**
     * One pass of a separable blur as the shaders take it: each pixel weighs the taps at
     * (k - taps / 2) * step pixels along a row (or a column), edges clamped.
     */
    static int[] pass(int[] in, int w, int h, float step, float[] weights, boolean vertical) {
        int[] out = new int[in.length];
        int half = weights.length / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0, r = 0, g = 0, b = 0;
                for (int k = 0; k < weights.length; k++) {
                    int o = Math.round((k - half) * step);
                    int sx = vertical ? x : Math.min(w - 1, Math.max(0, x + o));
                    int sy = vertical ? Math.min(h - 1, Math.max(0, y + o)) : y;
                    int c = in[sy * w + sx];
                    a += weights[k] * (c >>> 24);
                    r += weights[k] * ((c >> 16) & 255);
                    g += weights[k] * ((c >> 8) & 255);
                    b += weights[k] * (c & 255);
                }
                out[y * w + x] = (Math.round(a) << 24) | (Math.round(r) << 16) | (Math.round(g) << 8) | Math.round(b);
            }
        }
        return out;
    }
}
