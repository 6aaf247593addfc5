/*
 * Holds app-wide static fields that screens share directly: a URL, two bitmaps, a position, a
 * counter, two int arrays and three string constants.
 */
package belderia.tool.dslrcamera;

import android.graphics.Bitmap;

public class Constant {

    public static String URL;
    public static Bitmap bitmap = null;
    public static Bitmap bitmap1 = null;
    public static int position=0;
    public static int ratecnt=0;
    public static int frame[];
    public static int background[];
    public static final String SHARED_PREFS = "ApplockPreferences";
    public static final String TATTOO_DATA = "TATTOO_DATA";
    public static final String NEVER = "NEVER";
}
