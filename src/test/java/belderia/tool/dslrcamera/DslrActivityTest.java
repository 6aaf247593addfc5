/*
 * Robolectric tests of the blur editor activity and the blur helpers it uses. Before each test,
 * setUp builds a 320x240 picture and stores it, with its size, in static Glob fields, and sets
 * Choose_option.flag. This has to happen before launch, which builds the activity and waits for
 * the img5 thumbnail. The tests drive tabs through clicks, touches and seek bars. They then render
 * a view and its layers into a bitmap with shot. They judge the result by the checkerboard's blue
 * channel (grey), by per-channel closeness (close), or by how many distinct colours a stroked row
 * holds (distinct).
 */
package belderia.tool.dslrcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.stream.IntStream;

import belderia.tool.dslrcamera.GpuImage.GPUImageFilterTools;
import belderia.tool.dslrcamera.Image.ExifUtils;
import belderia.tool.dslrcamera.blurEffects.RadialBlur;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;

@RunWith(RobolectricTestRunner.class)
public class DslrActivityTest {

    /**
     * Size of the test picture; colour divides by W - 1 and H - 1 so the red and green ramps end
     * at exactly 255 in the last column and row.
     */
    private static final int W = 320, H = 240;
    private Bitmap pic;
    private ActivityController<DslrActivity> controller;
    private DslrActivity activity;

    /** Red runs across, green down; blue is an 8 px checkerboard, the sharp detail a blur greys. */
    private static int colour(int x, int y) {
        // Precedence makes this (x*255/(W-1)) << 16 | (y*255/(H-1)) << 8 | blue, with opaque
        // alpha. At (100, 100): red 25500/319 = 79, green 25500/239 = 106, and blue 0 since 12 +
        // 12 is even. At (100, 140) blue is 255 since 12 + 17 is odd.
        return 0xFF000000 | x * 255 / (W - 1) << 16 | y * 255 / (H - 1) << 8 | (x / 8 + y / 8) % 2 * 255;
    }

    @Before
    public void setUp() {
        // Fitted to the 320x470 screen as Crope leaves it.
        int[] px = new int[W * H];
        // Index i is read row by row (x = i % W, y = i / W), the order Bitmap.createBitmap(int[],
        // w, h, config) expects.
        for (int i = 0; i < px.length; i++) {
            px[i] = colour(i % W, i / W);
        }
        pic = Bitmap.createBitmap(px, W, H, Bitmap.Config.ARGB_8888);
        // Glob fields are static, so every test starts from this fresh picture rather than
        // whatever an earlier test left.
        Glob.GalleryBitmap = pic;
        Glob.GalleryBitmapWidth = W;
        Glob.GalleryBitmapHeigt = H;
        Choose_option.flag = 1;
    }

    /** Opens the editor and waits for its effects (the last tile's thumbnail comes last). */
    private void launch() {
        // setup() takes the activity through create, start, resume and makes it visible, so its
        // views are laid out before the tests touch them.
        controller = Robolectric.buildActivity(DslrActivity.class).setup();
        activity = controller.get();
        ImageView img5 = activity.findViewById(R.id.img5);
        Robo.until(() -> img5.getDrawable() != null);
    }

    @Test
    public void blurTab() {
        launch();
        ViewGroup draw = activity.findViewById(R.id.blur_fl_Draw_View);
        // The eraser is the last, topmost child of the draw frame; its parent holds every layer,
        // so shots of the parent show the composed result.
        View eraser = draw.getChildAt(draw.getChildCount() - 1);
        View stack = (View) draw.getParent();
        // A 240 px horizontal stroke along row 100 at the default brush size blurs under the
        // stroke, while row 140, 40 px away, keeps the exact original pixel.
        stroke(eraser, 100);
        Bitmap b = shot(stack);
        assertTrue(grey(b, 100, 100));
        assertEquals(pic.getPixel(100, 140), b.getPixel(100, 140));

        ((SeekBar) activity.findViewById(R.id.blur_seek_Brush_Size)).setProgress(100);
        stroke(eraser, 100);
        assertTrue(grey(shot(stack), 100, 140));

        View compare = activity.findViewById(R.id.blur_iv_Compare);
        // Holding compare down shows the unedited picture; lifting it brings the edit back.
        compare.dispatchTouchEvent(Robo.touch(MotionEvent.ACTION_DOWN, 0, 0));
        assertEquals(pic.getPixel(100, 100), shot(stack).getPixel(100, 100));
        compare.dispatchTouchEvent(Robo.touch(MotionEvent.ACTION_UP, 0, 0));
        assertTrue(grey(shot(stack), 100, 100));

        // Radius 1 leaves the middle of a checker square its own colour.
        Robo.slide(activity.findViewById(R.id.blur_seek_Blur_Radious), 0);
        assertFalse(grey(shot(stack), 100, 100));

        // Reset undoes the strokes, so even a pixel the large brush covered is back to the
        // original.
        activity.findViewById(R.id.blur_iiv_Reset).performClick();
        assertEquals(pic.getPixel(100, 140), shot(stack).getPixel(100, 140));
    }

    @Test
    public void pixelateTab() {
        launch();
        activity.findViewById(R.id.lll_Pixelate).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pixelate_View).getVisibility());
        ViewGroup main = activity.findViewById(R.id.pixelate_fl_Main);
        // Same layering as the blur tab: topmost child takes strokes, the parent is what gets
        // drawn.
        View eraser = main.getChildAt(main.getChildCount() - 1);
        View stack = (View) main.getParent();
        // Along 240 px of a row: about 190 colours sharp, one per 6.4 px block in the 50-cell mosaic.
        stroke(eraser, 100);
        Bitmap b = shot(stack);
        // Row 100 lies under the stroke, so it is pixelated; row 140 is off the stroke and stays
        // sharp.
        assertTrue(distinct(b, 100) < 45);
        assertTrue(distinct(b, 140) > 150);

        // A larger pixel size set by the user coarsens the already stroked area further.
        Robo.slide(activity.findViewById(R.id.pixelate_seek_Pixel_Size), 100);
        assertTrue(distinct(shot(stack), 100) <= 16);

        ((SeekBar) activity.findViewById(R.id.pixelate_seek_Brush_Size)).setProgress(100);
        stroke(eraser, 100);
        assertTrue(distinct(shot(stack), 140) <= 16);

        View compare = activity.findViewById(R.id.pixelate_iv_Compare);
        compare.dispatchTouchEvent(Robo.touch(MotionEvent.ACTION_DOWN, 0, 0));
        assertTrue(distinct(shot(stack), 100) > 150);
        compare.dispatchTouchEvent(Robo.touch(MotionEvent.ACTION_UP, 0, 0));
        assertTrue(distinct(shot(stack), 100) <= 16);

        // After reset, row 100 is back to its sharp run of colours.
        activity.findViewById(R.id.pixelate_iiv_Reset).performClick();
        assertTrue(distinct(shot(stack), 100) > 150);
    }

    @Test
    public void brushPaintsBackWhatTheEraserCleared() {
        // The view built straight on the picture, laid out at the picture's size so touch
        // coordinates and pixels line up.
        EraseImageView view = new EraseImageView(RuntimeEnvironment.getApplication(), pic);
        view.layout(0, 0, W, H);
        stroke(view, 100);
        // The default mode erases: the stroked pixel becomes fully transparent, 0.
        assertEquals(0, shot(view).getPixel(100, 100));
        // Brush mode restores the original pixel along the same line; switching back to eraser
        // clears it again, so the mode decides what a stroke does.
        view.setBrush();
        stroke(view, 100);
        assertEquals(pic.getPixel(100, 100), shot(view).getPixel(100, 100));
        view.setEraser();
        stroke(view, 100);
        assertEquals(0, shot(view).getPixel(100, 100));
    }

    @Test
    public void radialAndLinearTabs() {
        launch();
        activity.findViewById(R.id.lll_Radial).performClick();
        ImageView overlay = activity.findViewById(R.id.radial_overlay_image);
        View stack = (View) activity.findViewById(R.id.radial_complete_image).getParent();
        SeekBar alpha = activity.findViewById(R.id.radial_overlay_transparency);
        // Alpha 0 hides the overlay, so a corner pixel matches the picture; 254 brings the effect
        // back for the rest of the test.
        alpha.setProgress(0);
        assertTrue(close(pic.getPixel(2, 2), shot(stack).getPixel(2, 2)));
        alpha.setProgress(254);

        // Each tile: its effect outside the focus, the sharp picture in the middle of it.
        int[] tiles = {R.id.imag_blur_line, R.id.imag_blur_glassrine, R.id.imag_blur_box, R.id.imag_blur_pixl, R.id.imag_blur_simple};
        int[] images = {R.id.img2, R.id.img3, R.id.img4, R.id.img5, R.id.img1};
        // tiles[k] and images[k] pair by index. For each tile, its thumbnail must differ from the
        // picture at (300, 2). Row 2 of the stack must match that thumbnail, and the centre (160,
        // 120) must stay close to the sharp picture.
        for (int k = 0; k < tiles.length; k++) {
            activity.findViewById(tiles[k]).performClick();
            Bitmap effect = bitmapOf(activity.findViewById(images[k]));
            Bitmap b = shot(stack);
            assertNotEquals(pic.getPixel(300, 2), effect.getPixel(300, 2));
            assertTrue(sameRow(effect, b));
            assertTrue(close(pic.getPixel(160, 120), b.getPixel(160, 120)));
        }

        // Focus radius 60 about (160, 120): (40, 120) lies in the linear band but outside the circle.
        activity.findViewById(R.id.lll_Linear).performClick();
        assertTrue(close(pic.getPixel(40, 120), shot(stack).getPixel(40, 120)));
        activity.findViewById(R.id.lll_Radial).performClick();
        assertFalse(close(pic.getPixel(40, 120), shot(stack).getPixel(40, 120)));

        // A touch moves the focus to (60, 60); radius 120 then takes in (130, 60) too.
        overlay.dispatchTouchEvent(Robo.touch(MotionEvent.ACTION_DOWN, 60, 60));
        Bitmap b = shot(stack);
        // The new focus point is sharp, and the old centre is now blurred.
        assertTrue(close(pic.getPixel(60, 60), b.getPixel(60, 60)));
        assertFalse(close(pic.getPixel(160, 120), b.getPixel(160, 120)));
        assertFalse(close(pic.getPixel(130, 60), b.getPixel(130, 60)));
        ((SeekBar) activity.findViewById(R.id.radial_seekbar)).setProgress(120);
        assertTrue(close(pic.getPixel(130, 60), shot(stack).getPixel(130, 60)));

        // Compare shows the exact original even far outside the focus; releasing it restores the
        // effect.
        View compare = activity.findViewById(R.id.radial_iv_Compare);
        compare.dispatchTouchEvent(Robo.touch(MotionEvent.ACTION_DOWN, 0, 0));
        assertEquals(pic.getPixel(300, 2), shot(stack).getPixel(300, 2));
        compare.dispatchTouchEvent(Robo.touch(MotionEvent.ACTION_UP, 0, 0));
        assertNotEquals(pic.getPixel(300, 2), shot(stack).getPixel(300, 2));
    }

    @Test
    public void nextSavesPictureAndMainActivityOkCloses() {
        launch();
        ViewGroup draw = activity.findViewById(R.id.blur_fl_Draw_View);
        // One stroke on the blur tab, so the saved picture has a blurred row 100.
        stroke(draw.getChildAt(draw.getChildCount() - 1), 100);
        activity.findViewById(R.id.dslr_next).performClick();
        // Next stores the result at the picture's own size, with the stroke applied and unstroked
        // rows unchanged.
        assertEquals(W, Glob.finalBitmap.getWidth());
        assertEquals(H, Glob.finalBitmap.getHeight());
        assertEquals(pic.getPixel(100, 140), Glob.finalBitmap.getPixel(100, 140));
        assertTrue(grey(Glob.finalBitmap, 100, 100));
        // Back from MainActivity without saving brings the hidden controls back.
        assertEquals(View.GONE, activity.findViewById(R.id.blur_ll_Footer).getVisibility());
        // A pause and resume stands in for coming back from MainActivity.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blur_ll_Footer).getVisibility());

        ShadowActivity.IntentForResult main = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), main.intent.getComponent().getClassName());
        assertFalse(activity.isFinishing());
        // A RESULT_OK from MainActivity makes the editor finish.
        shadowOf(activity).receiveResult(main.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backCloses() {
        launch();
        // Back closes the editor straight away, with no result needed.
        activity.findViewById(R.id.dslr_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fastblurScalesAndBlurs() {
        // Scale 0.5 halves both sides to 160x120, so (80, 60) maps to the picture's (160, 120),
        // which is blurred there.
        Bitmap b = ExifUtils.fastblur(pic, 0.5f, 8);
        assertEquals(W / 2, b.getWidth());
        assertEquals(H / 2, b.getHeight());
        assertTrue(grey(b, 80, 60));
        // The source still holds its own colour, so fastblur leaves its input untouched.
        assertEquals(colour(100, 100), pic.getPixel(100, 100));
    }

    @Test
    public void radialBlurKeepsCentreSharp() {
        // Blur centred on (160, 120): the centre pixel is exact and both far corners are greyed.
        Bitmap b = RadialBlur.doRadialBlur(pic, 160, 120, 0.02f);
        assertEquals(pic.getPixel(160, 120), b.getPixel(160, 120));
        assertTrue(grey(b, 5, 5));
        assertTrue(grey(b, 300, 230));
    }

    @Test
    public void filterAdjusterRanges() {
        // 0 is blur size 0 or pixel size 1 (no change); 100 is blur size 1 (taps 4 px either
        // side mix two squares at a square's edge) or pixel size 100.
        GPUImageFilter[] filters = {new GPUImageGaussianBlurFilter(), new GPUImageBoxBlurFilter(), new GPUImagePixelationFilter()};
        // Each filter gets its own GPUImage, so one filter's adjustment cannot leak into the next
        // check.
        for (GPUImageFilter f : filters) {
            GPUImage gpu = new GPUImage(RuntimeEnvironment.getApplication());
            gpu.setFilter(f);
            GPUImageFilterTools.FilterAdjuster adjuster = new GPUImageFilterTools.FilterAdjuster(f);
            adjuster.adjust(0);
            // At 0 every filter returns the picture unchanged, pixel for pixel.
            assertTrue(gpu.getBitmapWithFilterApplied(pic).sameAs(pic));
            adjuster.adjust(100);
            Bitmap b = gpu.getBitmapWithFilterApplied(pic);
            if (f instanceof GPUImagePixelationFilter) {
                // At 100 a pixel block spans x and y 0..99, so (99, 99) shares (0, 0)'s colour and
                // (100, 0) starts a new block.
                assertEquals(b.getPixel(0, 0), b.getPixel(99, 99));
                assertNotEquals(b.getPixel(0, 0), b.getPixel(100, 0));
            } else {
                assertTrue(grey(b, 8, 4));
            }
        }
    }

    @Test
    public void storedChoices() {
        // A launch starts on Simple, as its highlighted tile says, whatever the last session chose.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREFS_NAME", Activity.MODE_PRIVATE);
        // commit() writes synchronously, so the stored choices are in place before the activity
        // starts.
        prefs.edit().putString("simple", "no").putString("line", "yes").commit();
        launch();
        ImageView overlay = activity.findViewById(R.id.radial_overlay_image);
        assertTrue(sameRow(bitmapOf(activity.findViewById(R.id.img1)), bitmapOf(overlay)));

        // The rebuild reads "pixl", which it checks first, as the Pixel tile writes it.
        prefs.edit().putString("simple", "no").putString("line", "yes").putString("pixl", "yes").commit();
        activity.findViewById(R.id.lll_Radial).performClick();
        // A touch on the radial overlay starts a rebuild; taskIdle is polled until that background
        // work has finished.
        overlay.dispatchTouchEvent(Robo.touch(MotionEvent.ACTION_DOWN, 160, 120));
        Robo.until(() -> activity.taskIdle);
        assertTrue(sameRow(bitmapOf(activity.findViewById(R.id.img5)), bitmapOf(overlay)));
    }

    /**
     * DOWN at x 40, MOVE to x 280, UP: a 240 px line, the same span distinct counts over.
     */
    private static void stroke(View eraser, int y) {
        eraser.dispatchTouchEvent(Robo.touch(MotionEvent.ACTION_DOWN, 40, y));
        eraser.dispatchTouchEvent(Robo.touch(MotionEvent.ACTION_MOVE, 280, y));
        eraser.dispatchTouchEvent(Robo.touch(MotionEvent.ACTION_UP, 280, y));
    }

    private static Bitmap shot(View v) {
        // Idles the main looper first so posted work and redraws are done before drawing. The
        // bitmap takes the view's own size.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static Bitmap bitmapOf(ImageView v) {
        // Throws ClassCastException if the drawable is not a BitmapDrawable.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    private static int[] row(Bitmap b, int y) {
        int[] r = new int[b.getWidth()];
        // Copies one full row, y, into an array of the bitmap's width, with the stride equal to
        // that width.
        b.getPixels(r, 0, b.getWidth(), 0, y, b.getWidth(), 1);
        return r;
    }

    /** The checkerboard's blue is 0 or 255 where sharp, in between where blurred. */
    private static boolean grey(Bitmap b, int x, int y) {
        // The 50..205 band leaves room for small rounding near 0 or 255.
        int blue = b.getPixel(x, y) & 255;
        return blue > 50 && blue < 205;
    }

    private static boolean close(int a, int b) {
        // Compares blue, green and red (shifts 0, 8, 16) within 8 each; alpha is ignored.
        return IntStream.of(0, 8, 16).allMatch(s -> Math.abs((a >> s & 255) - (b >> s & 255)) <= 8);
    }

    /** Row 2, far outside the focus. */
    private static boolean sameRow(Bitmap a, Bitmap b) {
        // Reads x 0..W-1, so both bitmaps must be at least W pixels wide.
        return IntStream.range(0, W).allMatch(x -> close(a.getPixel(x, 2), b.getPixel(x, 2)));
    }

    private static long distinct(Bitmap b, int y) {
        // Counts distinct colours over x 40..279 of row y, exactly the span stroke covers.
        return IntStream.of(row(b, y)).skip(40).limit(240).distinct().count();
    }
}
