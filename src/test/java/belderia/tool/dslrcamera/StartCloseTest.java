/*
 * Robolectric tests of the start screen and the exit screen. Before the class, a local server is
 * started and Apis.Host points at it, so the exit screen's two app grids load from it; the server
 * is stopped after the class. The tests follow start to the chooser and back to the exit screen.
 * They also cover the rate, cancel and exit buttons, the filled and hidden grids, and the rating
 * dialog that back opens, whose star count decides between the store and mail.
 */
package belderia.tool.dslrcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import belderia.tool.dslrcamera.moreapps.Apis;
import standin.MoreAppsServer;

@RunWith(RobolectricTestRunner.class)
public class StartCloseTest {

    /**
     * The store link the rate actions must open, for this app's package.
     */
    private static final String MARKET = "market://details?id=belderia.tool.dslrcamera";
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; getAddress().getPort() gives the real one used
        // in the host.
        server = MoreAppsServer.start(0);
        // Apis.Host is static, so it stays in force for every test in the class.
        Apis.Host = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static CloseActivity close() {
        return Robolectric.buildActivity(CloseActivity.class).setup().get();
    }

    @Test
    public void startOpensChooserAndBackOpensExitScreen() {
        StartingActivity start = Robolectric.buildActivity(StartingActivity.class).setup().get();
        start.findViewById(R.id.btnStart).performClick();
        assertEquals(Choose_option.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        start.onBackPressed();
        assertEquals(CloseActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void exitRateAndCancel() {
        CloseActivity close = close();
        close.findViewById(R.id.tvRate).performClick();
        Intent market = shadowOf(close).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(MARKET, market.getDataString());

        // No store app: the toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        close.findViewById(R.id.tvRate).performClick();
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(close).getNextStartedActivity());

        close.findViewById(R.id.tvCancal).performClick();
        Intent back = shadowOf(close).getNextStartedActivity();
        assertEquals(StartingActivity.class.getName(), back.getComponent().getClassName());
        // Exact equality: the cancel intent carries these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());

        close.findViewById(R.id.tvExit).performClick();
        assertTrue(close.isFinishing());
    }

    @Test
    public void moreAppsFillBothGridsAndTapOpensLink() {
        CloseActivity close = close();
        GridView trend = close.findViewById(R.id.gvTrenApp);
        GridView like = close.findViewById(R.id.gvLikeApp);
        // Waits until the adapter is set and all four cells are laid out, as the child views are
        // read below.
        Robo.until(() -> like.getAdapter() != null && like.getChildCount() == 4);
        assertEquals(6, trend.getAdapter().getCount());
        assertEquals(4, like.getAdapter().getCount());
        assertEquals(View.VISIBLE, close.findViewById(R.id.svmoreapps).getVisibility());
        assertEquals("Sky Weather", ((TextView) trend.getChildAt(1).findViewById(R.id.tvAppName)).getText());
        assertEquals("Music Box", ((TextView) like.getChildAt(2).findViewById(R.id.tvAppName)).getText());

        // performItemClick takes the view, position and id; a tap must open that app's store link.
        trend.performItemClick(trend.getChildAt(1), 1, 1);
        assertEquals("market://details?id=com.example.weather", shadowOf(close).getNextStartedActivity().getDataString());
        like.performItemClick(like.getChildAt(2), 2, 2);
        assertEquals("market://details?id=com.example.musicbox", shadowOf(close).getNextStartedActivity().getDataString());
    }

    @Test
    public void idWithNoAppsHidesMoreApps() {
        String id = Apis.GLOB_ID;
        // Apis.GLOB_ID is static, so the finally block restores it for later tests.
        Apis.GLOB_ID = "no-such-app";
        try {
            CloseActivity close = close();
            // Waits until the load for an id with no apps hides the more-apps section.
            Robo.until(() -> close.findViewById(R.id.svmoreapps).getVisibility() == View.GONE);
        } finally {
            Apis.GLOB_ID = id;
        }
    }

    private static void rate(CloseActivity close, int stars) {
        // Back must show a cancelable rating dialog. The rating is set and the positive button
        // pressed, and the looper is idled so the resulting start is recorded.
        close.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).isCancelable());
        ((RatingBar) dialog.findViewById(R.id.rbStars)).setRating(stars);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backShowsRatingDialogFiveStarsOpensStoreTwoOpensMail() {
        CloseActivity close = close();
        rate(close, 5);
        assertEquals(MARKET, shadowOf(close).getNextStartedActivity().getDataString());

        rate(close, 2);
        Intent mail = shadowOf(close).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // Two stars start only the mail intent and nothing after it.
        assertNull(shadowOf(close).getNextStartedActivity());
    }
}
