/*
 * Drives the picture flow under Robolectric: from the chooser's tiles, through the pick result and
 * the crop screen, into the editor. It checks the sizes and colours left in Glob, the tab each
 * tile opens and how RESULT_OK closes the screens in turn. It also checks ImageUtils' sampling
 * bound and error cases, and MoveGestureDetector's drag deltas, directly. Pictures are generated
 * files split into a green half and a blue half, so crops can be told apart by pixel colour.
 */
package belderia.tool.dslrcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import belderia.tool.dslrcamera.Image.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class ChooseCropTest {
    private Choose_option chooser;
    /**
     * Kept from pick so a test can hand a result back to the chooser for the very intent that
     * started Crope.
     */
    private Intent cropIntent;

    /** A picture file: green left half, blue right half. */
    private static File picture(int w, int h, Bitmap.CompressFormat format) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Blue starts at w / 2, so for even widths each colour covers exactly w / 2 columns.
        new Canvas(b).drawRect(w / 2, 0, w, h, blue);
        File f = File.createTempFile("pick", ".img");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(format, 90, out);
        }
        return f;
    }

    /** Taps the tile, hands the file back as the pick and builds the Crope started for it. */
    private Crope pick(int tile, File file) {
        chooser = Robolectric.buildActivity(Choose_option.class).setup().get();
        chooser.findViewById(tile).performClick();
        Intent pick = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file comes back as a file Uri, after which the next activity the chooser
        // started must be Crope.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        cropIntent = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Crope.class.getName(), cropIntent.getComponent().getClassName());
        // Crope is built from the chooser's own intent and reads Glob.GalleryBitmap as the chooser
        // left it.
        return Robolectric.buildActivity(Crope.class, cropIntent).setup().get();
    }

    /** Done; returns the started editor's intent. */
    private static Intent done(Crope crope) {
        crope.findViewById(R.id.crop_done).performClick();
        Intent editor = shadowOf(crope).getNextStartedActivity();
        assertEquals(DslrActivity.class.getName(), editor.getComponent().getClassName());
        return editor;
    }

    @Test
    public void simpleBlurPickResamplesIntoGlobAndOpensCrope() throws Exception {
        chooser = Robolectric.buildActivity(Choose_option.class).setup().get();
        chooser.findViewById(R.id.simple_blur).performClick();
        // A cancelled pick must start nothing, so the later pick's intent is the next one checked.
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(chooser).getNextStartedActivity());

        // A quarter is the largest sample keeping the longer side within 1024.
        pick(R.id.simple_blur, picture(2500, 1200, Bitmap.CompressFormat.JPEG));
        assertEquals(625, Glob.GalleryBitmap.getWidth());
        assertEquals(300, Glob.GalleryBitmap.getHeight());
    }

    @Test
    public void pickWithNoFilePathSaysSoAndOpensNoCrop() {
        chooser = Robolectric.buildActivity(Choose_option.class).setup().get();
        // The media store holds no such picture, so its query finds no row.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        chooser.findViewById(R.id.simple_blur).performClick();
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("Image not loaded", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void squareDraggedRightCropsTheRightHalfAndOriginalKeepsAll() throws Exception {
        Crope crope = pick(R.id.simple_blur, picture(600, 300, Bitmap.CompressFormat.PNG));
        crope.findViewById(R.id.crop_1_1).performClick();
        // The 600x300 picture shows 320 px wide, so 80 px moves the frame from x 150 to 300.
        View view = crope.findViewById(R.id.crop_view);
        // Touches reach MoveGestureDetector through the view's listener. The single MOVE reports
        // dx 80, which moveFrame divides by the view scale: 80 / (320 / 600) = 150, taking the
        // frame's left from 150 to 300, which is also the clamp 600 - 300.
        view.dispatchTouchEvent(Robo.touch(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(Robo.touch(MotionEvent.ACTION_MOVE, 180, 100));
        view.dispatchTouchEvent(Robo.touch(MotionEvent.ACTION_UP, 180, 100));
        done(crope);
        Bitmap b = Glob.GalleryBitmap;
        // The 300 by 300 crop is square, so fitToScreen gives it the screen width of 320, and both
        // Glob sizes follow the bitmap.
        assertEquals(320, b.getWidth());
        assertEquals(320, b.getHeight());
        assertEquals(320, Glob.GalleryBitmapWidth);
        assertEquals(320, Glob.GalleryBitmapHeigt);
        // Both edge columns being blue shows the crop came wholly from the right half.
        assertEquals(Color.BLUE, b.getPixel(0, 160));
        assertEquals(Color.BLUE, b.getPixel(319, 160));

        // Original resets the frame to the whole 600 by 300 picture. Being landscape, it fits to
        // width 320 and height 320 * 300 / 600 = 160, with green at the left and blue at the
        // right.
        crope.findViewById(R.id.crop_original).performClick();
        done(crope);
        b = Glob.GalleryBitmap;
        assertEquals(160, Glob.GalleryBitmapHeigt);
        assertEquals(Color.GREEN, b.getPixel(0, 80));
        assertEquals(Color.BLUE, b.getPixel(319, 80));
    }

    /** Builds the editor through the tile and Crope and waits for its effects. */
    private DslrActivity editorThrough(int tile) throws Exception {
        Intent intent = done(pick(tile, picture(200, 100, Bitmap.CompressFormat.PNG)));
        DslrActivity editor = Robolectric.buildActivity(DslrActivity.class, intent).setup().get();
        ImageView img1 = editor.findViewById(R.id.img1);
        // The test waits until img1 has a drawable before reading the editor's tabs.
        Robo.until(() -> img1.getDrawable() != null);
        return editor;
    }

    private static int colour(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void shapeBlurOpensTheEditorOnRadialAndSimpleBlurOnBlur() throws Exception {
        DslrActivity editor = editorThrough(R.id.shape_blur);
        int main = editor.getResources().getColor(R.color.custom_main);
        // The tab the tile chose is shown in custom_main and the other stays white, so the colours
        // tell which effect was opened.
        assertEquals(main, colour(editor, R.id.ttv_Radial));
        assertEquals(Color.WHITE, colour(editor, R.id.ttv_Blur));

        editor = editorThrough(R.id.simple_blur);
        assertEquals(main, colour(editor, R.id.ttv_Blur));
        assertEquals(Color.WHITE, colour(editor, R.id.ttv_Radial));
    }

    @Test
    public void resultOkFromTheEditorClosesCropeAndChooser() throws Exception {
        Crope crope = pick(R.id.shape_blur, picture(200, 100, Bitmap.CompressFormat.PNG));
        // done starts the editor with EXIT_FLAG. Answering that intent with RESULT_OK makes Crope
        // set RESULT_OK and finish, and that result is then passed to the chooser.
        shadowOf(crope).receiveResult(done(crope), Activity.RESULT_OK, null);
        assertTrue(crope.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crope).getResultCode());
        shadowOf(chooser).receiveResult(cropIntent, Activity.RESULT_OK, null);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void resampleHalvesPastTheBoundWritesPngAndThrowsOnBadInput() throws Exception {
        File out = File.createTempFile("out", ".png");
        // 1024 fits with sample 1. 1025 exceeds 1024 * 1, so the sample doubles to 2 and the
        // decoder yields 513 rows, rounding 1025 / 2 up.
        for (int h : new int[] {1024, 1025}) {
            File in = picture(8, h, Bitmap.CompressFormat.JPEG);
            ImageUtils.resampleImageAndSaveToNewLocation(in.getPath(), out.getPath());
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(out.getPath(), o);
            assertEquals("image/png", o.outMimeType);
            assertEquals(h == 1024 ? 1024 : 513, o.outHeight);
        }
        File text = File.createTempFile("text", ".png");
        Files.write(text.toPath(), "not a picture".getBytes());
        // A missing file and a file of text both decode no bounds, so an IOException is thrown
        // before any output is written.
        for (String bad : new String[] {text.getPath() + ".missing", text.getPath()}) {
            try {
                ImageUtils.resampleImageAndSaveToNewLocation(bad, out.getPath());
                fail(bad);
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void moveDetectorReportsEachMoveSinceTheLastUntilUpOrCancel() {
        List<Float> moves = new ArrayList<>();
        MoveGestureDetector d = new MoveGestureDetector(null, (dx, dy) -> moves.addAll(Arrays.asList(dx, dy)));
        // The first MOVE precedes any DOWN and is ignored. DOWN at (10, 0) starts a drag, and
        // moves to (15, 3) and (25, 10) report (5, 3) and (10, 7). UP resets, so the MOVE at (40,
        // 0) is ignored. After the DOWN and CANCEL pair reports nothing, the last MOVE is ignored
        // too, leaving the detector idle.
        float[][] events = {{MotionEvent.ACTION_MOVE, 5, 0}, {MotionEvent.ACTION_DOWN, 10, 0},
                {MotionEvent.ACTION_MOVE, 15, 3}, {MotionEvent.ACTION_MOVE, 25, 10}, {MotionEvent.ACTION_UP, 25, 10},
                {MotionEvent.ACTION_MOVE, 40, 0}, {MotionEvent.ACTION_DOWN, 0, 0},
                {MotionEvent.ACTION_CANCEL, 0, 0}, {MotionEvent.ACTION_MOVE, 9, 9}};
        for (float[] e : events) {
            d.onTouchEvent(Robo.touch((int) e[0], e[1], e[2]));
        }
        assertEquals(Arrays.asList(5f, 3f, 10f, 7f), moves);
        assertFalse(d.isInProgress());
    }
}
