package belderia.tool.dslrcamera.blurEffects;

import android.graphics.Bitmap;

public class RadialBlur {

    private static final int SAMPLES = 10;

    /**
     * Zoom blur about (centerX, centerY) into a new bitmap: each pixel averages SAMPLES pixels
     * that step towards the centre by its distance times factor, so the centre stays sharp and
     * the edges streak.
     */
    public static Bitmap doRadialBlur(Bitmap src, float centerX, float centerY, float factor) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = (centerX - x) * factor, dy = (centerY - y) * factor;
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = 0; k < SAMPLES; k++) {
                    int sx = Math.min(w - 1, Math.max(0, Math.round(x + dx * k)));
                    int sy = Math.min(h - 1, Math.max(0, Math.round(y + dy * k)));
                    int c = in[sy * w + sx];
                    a += c >>> 24;
                    r += (c >> 16) & 255;
                    g += (c >> 8) & 255;
                    b += c & 255;
                }
                out[y * w + x] = (a / SAMPLES << 24) | (r / SAMPLES << 16) | (g / SAMPLES << 8) | b / SAMPLES;
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }
}
