/*
 * Robolectric tests of the save screen and the share screen. Each test puts a small picture into
 * the static Glob.finalBitmap. The save helper then drives MainActivity's save button and checks
 * that it opened ShareingActivity, set RESULT_OK and finished. It returns the IMAGE_PATH extra,
 * which the tests decode or pass on to ShareingActivity. The share buttons are checked both with
 * the target apps resolvable and without them, and the home and back buttons are checked for
 * task-clearing intents.
 */
package belderia.tool.dslrcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

    /**
     * A 40x30 blue picture with one red pixel at (3, 4), so a decoded file shows both size and
     * placement.
     */
    private static Bitmap picture() {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        picture.setPixel(3, 4, Color.RED);
        return picture;
    }

    private static String save() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_save).performClick();
        // The save click must start ShareingActivity carrying the saved file's path.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareingActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertTrue(main.isFinishing());
        return share.getStringExtra("IMAGE_PATH");
    }

    @Test
    public void saveWritesThePictureUnderANewNameAndOpensSharing() {
        Glob.finalBitmap = picture();
        String path = save();
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(40, saved.getWidth());
        assertEquals(30, saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(3, 4));
        assertEquals(Color.BLUE, saved.getPixel(20, 20));
        // A second save gets a different path, so saves do not overwrite each other.
        assertNotEquals(path, save());
    }

    @Test
    public void backLeavesWithoutSaving() {
        Glob.finalBitmap = picture();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_back).performClick();
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(main).getResultCode());
    }

    @Test
    public void eachAppButtonSharesToItsAppOrSaysItIsMissing() throws Exception {
        // As on a device, the public folders lie in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Glob.finalBitmap = picture();
        ShareingActivity share = Robolectric.buildActivity(ShareingActivity.class,
                new Intent().putExtra("IMAGE_PATH", save())).setup().get();
        // buttons, apps and names are parallel arrays matched by index.
        int[] buttons = {R.id.iv_whatsapp, R.id.iv_facebook, R.id.iv_instagram};
        String[] apps = {"com.whatsapp", "com.facebook.katana", "com.instagram.android"};
        String[] names = {"WhatsApp", "Facebook", "Instagram"};
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("image/*", sent.getType());
            assertEquals(apps[i], sent.getPackage());
            // A content URI that the receiver is let read, and that reads as the saved picture.
            Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", stream.getScheme());
            // Masked so other flags may be set as well.
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
            assertEquals(Color.RED, BitmapFactory.decodeStream(share.getContentResolver().openInputStream(stream)).getPixel(3, 4));
        }
        // With activity checking on, a start that resolves to no installed component fails as it
        // would on a device without the app, so each button must show its toast.
        shadowOf(share.getApplication()).checkActivities(true);
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            assertEquals(names[i] + " doesn't installed", ShadowToast.getTextOfLatestToast());
        }
        // Checking is switched off again so the chooser start is simply recorded.
        shadowOf(share.getApplication()).checkActivities(false);
        share.findViewById(R.id.iv_Share_More).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a SEND intent as its EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void homeAndBackLeaveWithAClearedTask() {
        Glob.finalBitmap = picture();
        // Both flags must be present together; masking allows other flags besides.
        int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        ShareingActivity share = Robolectric.buildActivity(ShareingActivity.class).setup().get();
        share.findViewById(R.id.ivHomeIcon).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(StartingActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(cleared, home.getFlags() & cleared);
        assertTrue(share.isFinishing());

        // Without a path the share buttons do nothing.
        share = Robolectric.buildActivity(ShareingActivity.class).setup().get();
        share.findViewById(R.id.iv_Share_More).performClick();
        assertNull(shadowOf(share).getNextStartedActivity());
        // Back leads to MainActivity with a cleared task; that same intent then rebuilds
        // MainActivity, which must show the very Glob.finalBitmap object.
        share.onBackPressed();
        Intent back = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(cleared, back.getFlags() & cleared);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        ImageView shown = (ImageView) main.findViewById(R.id.iv_Final_Image);
        assertSame(Glob.finalBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }
}
