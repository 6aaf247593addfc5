package belderia.tool.dslrcamera;

import android.graphics.Bitmap;

/**
 * Process-wide picture state handed from screen to screen: the picked (then cropped and fitted)
 * picture with its size, and the edited result.
 */
public class Glob {

    public static Bitmap GalleryBitmap;
    public static int GalleryBitmapWidth;
    public static int GalleryBitmapHeigt;
    public static Bitmap finalBitmap;
}
