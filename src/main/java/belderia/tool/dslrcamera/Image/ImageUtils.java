package belderia.tool.dslrcamera.Image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Longest side, in pixels, a resampled picture may keep.
     */
    private static final int MAX_SIDE = 1024;

    /**
     * Decodes the picture at pathInput with the smallest power-of-two sample size that brings its
     * longer side to at most MAX_SIDE, and writes it as PNG to pathOutput. A missing or unreadable
     * input throws.
     */
    public static void resampleImageAndSaveToNewLocation(String pathInput, String pathOutput) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathInput, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Cannot read picture " + pathInput);
        }

        // Compared by multiplying, so a decoder that rounds the sampled size up still fits.
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longer > MAX_SIDE * sampleSize) {
            sampleSize *= 2;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(pathInput, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode picture " + pathInput);
        }

        FileOutputStream out = new FileOutputStream(pathOutput);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        bitmap.recycle();
    }
}
