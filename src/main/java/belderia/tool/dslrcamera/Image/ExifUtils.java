package belderia.tool.dslrcamera.Image;

import android.graphics.Bitmap;

public class ExifUtils {

    /**
     * Scales the picture by scale, then blurs it into a new bitmap with two box passes of half
     * the radius each, which together reach radius pixels (a stack blur's tent). The source is
     * left unchanged.
     */
    public static Bitmap fastblur(Bitmap sentBitmap, float scale, int radius) {
        int w = Math.round(sentBitmap.getWidth() * scale);
        int h = Math.round(sentBitmap.getHeight() * scale);
        Bitmap scaled = Bitmap.createScaledBitmap(sentBitmap, w, h, true);
        int[] px = new int[w * h];
        int[] tmp = new int[w * h];
        scaled.getPixels(px, 0, w, 0, 0, w, h);
        int r = (radius + 1) / 2;
        for (int i = 0; i < 2; i++) {
            // Each call blurs the rows and writes them as columns, so two calls blur both ways.
            boxBlur(px, tmp, w, h, r);
            boxBlur(tmp, px, h, w, r);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(px, 0, w, 0, 0, w, h);
        return result;
    }

    /** Running-sum box blur of each row of in (w by h) into the columns of out (h by w). */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[row + Math.min(w - 1, Math.max(0, i))];
                a += c >>> 24;
                red += (c >> 16) & 255;
                g += (c >> 8) & 255;
                b += c & 255;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (a / div << 24) | (red / div << 16) | (g / div << 8) | b / div;
                int c = in[row + Math.min(w - 1, x + r + 1)];
                int d = in[row + Math.max(0, x - r)];
                a += (c >>> 24) - (d >>> 24);
                red += ((c >> 16) & 255) - ((d >> 16) & 255);
                g += ((c >> 8) & 255) - ((d >> 8) & 255);
                b += (c & 255) - (d & 255);
            }
        }
    }
}
