/*
 * Drives MainActivity end to end under Robolectric: each test starts the activity, waits on the
 * main looper for the menu, and clicks through the level, picture and game screens while checking
 * saved best times, dialogs and interstitials. setUp starts a local DataService once per JVM and
 * points the pelladex.server property at it. It then clears the static screen stack and ad state
 * that would otherwise carry over from the previous test. waitFor polls by sleeping and idling the
 * main looper, so work from other threads can finish and its posted results can run. openGame
 * wraps the common path to a loaded puzzle.
 */
package pelladex.pelladex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pelladex.pelladex.fragment.GameFragment;
import pelladex.pelladex.fragment.ImageFragment;
import pelladex.pelladex.fragment.LevelFragment;
import pelladex.pelladex.fragment.MenuFragment;
import pelladex.pelladex.view.PuzzleView;
import service.DataService;

/**
 * The jobs, from the start, with DataSet pointed at the stand-in service of stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This base address of the local service is static, so the service is started only once across
     * all tests.
     */
    private static String server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The app's own key is given to the service; the failed-start test contrasts it with a key
        // the service refuses.
        String key = RuntimeEnvironment.getApplication().getString(R.string.app_key);
        if (server == null) server = address(key);
        System.setProperty("pelladex.server", server);
        // A fresh process: no screens stacked and no interstitial yet.
        Field screens = MainActivity.class.getDeclaredField("screens");
        // screens is static on MainActivity, so without clearing it a previous test's stack would
        // carry over.
        screens.setAccessible(true);
        ((List<?>) screens.get(null)).clear();
        // Resetting the static interstitial and loadError gives each test a fresh ad state, and
        // loadError 0 lets loads succeed.
        AdsManager.Admob.interstitialAd = null;
        InterstitialAd.loadError = 0;
        // Times are durations: a half-hour zone must not shift them.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    private static String address(String key) throws Exception {
        // Port 0 lets the system pick a free port, which is then read back from the bound address.
        int port = DataService.start(0, key, new File("stubs/server/data")).getAddress().getPort();
        return "http://127.0.0.1:" + port + "/";
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // This allows up to 200 rounds of 50 ms, about 10 seconds, before the final assertion
        // fails.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        screen().getView().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** Menu, the level, then the picture at that position; returns the loaded puzzle. */
    private PuzzleView openGame(int level, int position) throws Exception {
        start();
        waitFor(() -> screen() instanceof MenuFragment);
        click(R.id.btn_play);
        // Here level is a button id such as R.id.level1, not the level number.
        click(level);
        ((GridView) screen().getView().findViewById(R.id.grid)).performItemClick(null, position, position);
        shadowOf(getMainLooper()).idle();
        final View game = screen().getView();
        // Waiting for the left_time text is how this helper tells that the puzzle has loaded.
        waitFor(() -> text(game, R.id.left_time).length() > 0);
        return (PuzzleView) game.findViewById(R.id.puzzle_view);
    }

    @Test
    public void startReachesMenuWithAds() throws Exception {
        start();
        TextView note = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.note);
        assertEquals("fonts/MATURASC.ttf", shadowOf(note.getTypeface()).getFontDescription().getFamilyName());
        waitFor(() -> screen() instanceof MenuFragment);
        assertEquals(3, DataSet.get(activity.getPref()).images.size());
        assertFalse("the splash interstitial dismissed the loading dialog", ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((ViewGroup) activity.findViewById(R.id.ad_view)).getChildAt(0) instanceof AdView);
        waitFor(() -> ((ImageView) activity.findViewById(R.id.img_background)).getDrawable() != null);

        // Making the interstitial load fail before the second start checks that the loading dialog
        // is dismissed on that path too.
        InterstitialAd.loadError = 3; // no fill
        start();
        waitFor(() -> screen() instanceof MenuFragment);
        assertFalse("a failed interstitial dismisses it too", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedStartShowsNoteAndCancelClosesApp() throws Exception {
        // A key that the service refuses (404), then the service down.
        for (String address : new String[]{address("another-key"), "http://127.0.0.1:1/"}) {
            System.setProperty("pelladex.server", address);
            start();
            final Dialog loading = ShadowDialog.getLatestDialog();
            waitFor(() -> text(loading, R.id.note).equals("Connection to server failed. Please restart App"));
            // No screen is added when loading fails.
            assertNull(screen());
        }
        // Cancelling the loading dialog after a failed start finishes the activity.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screensStackAndGoBack() throws Exception {
        start();
        waitFor(() -> screen() instanceof MenuFragment);
        String first = DataSet.get(activity.getPref()).images.get(0).id;
        // Stores 75 seconds under the level followed by the image id, so the first cell at level 3
        // shows 01:15 with its info view. The second image has no entry and hides its info view.
        activity.setPref().putInt("3" + first, 75).commit();

        InterstitialAd ad = AdsManager.Admob.interstitialAd;
        click(R.id.btn_play);
        assertTrue(screen() instanceof LevelFragment);
        assertNotSame("a switch asks for an interstitial", ad, AdsManager.Admob.interstitialAd);
        click(R.id.level3);
        assertTrue(screen() instanceof ImageFragment);
        Bundle args = screen().getArguments();
        assertEquals(3, args.getInt("LEVEL"));
        assertEquals("Medium", args.getString("LEVEL_TEXT"));

        GridView grid = (GridView) screen().getView().findViewById(R.id.grid);
        assertEquals(3, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("01:15", text(cell, R.id.time));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.info).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.info).getVisibility());

        // Clicking position 1 reaches ImageFragment's listener, which stores POSITION 1 in the
        // bundle.
        grid.performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idle();
        assertTrue(screen() instanceof GameFragment);
        assertEquals(1, screen().getArguments().getInt("POSITION"));
        assertEquals("Medium", text(screen().getView(), R.id.textView));

        click(R.id.btn_back);
        assertTrue(screen() instanceof ImageFragment);
        click(R.id.btn_back);
        assertTrue(screen() instanceof LevelFragment);
        click(R.id.btn_back);
        assertTrue(screen() instanceof MenuFragment);
        // On the menu, back neither pops further nor finishes the activity.
        activity.onBackPressed();
        assertTrue(screen() instanceof MenuFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void solvedGameKeepsBestTime() throws Exception {
        PuzzleView puzzle = openGame(R.id.level1, 0);
        View game = screen().getView();
        assertEquals("9 pieces give 90 seconds", "01:30", text(game, R.id.left_time));
        click(R.id.btn_play);
        // Three seconds of idle time run three ticks before the solve, which gives the 3 seconds
        // reported.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        PuzzleViewTest.solve(puzzle);
        Dialog complete = ShadowDialog.getLatestDialog();
        assertEquals("Completed in 3 seconds", text(complete, R.id.text));
        assertTrue(((ViewGroup) complete.findViewById(R.id.ad_view)).getChildAt(0) instanceof AdView);
        String key = "1" + DataSet.get(activity.getPref()).images.get(0).id;
        // The best time is stored under the level followed by the image id, here "1" plus the
        // first image id.
        assertEquals(3, activity.getPref().getInt(key, 0));
        assertEquals("00:03", text(game, R.id.best_time));

        complete.findViewById(R.id.retry).performClick();
        assertTrue("retry starts the clock at once", puzzle.isRunning());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        PuzzleViewTest.solve(puzzle);
        assertEquals("Completed in 5 seconds", text(ShadowDialog.getLatestDialog(), R.id.text));
        assertEquals("a slower finish keeps the old time", 3, activity.getPref().getInt(key, 0));
        assertEquals("00:03", text(game, R.id.best_time));

        // After the dialog closes, next moves to the following picture, which has no stored best
        // time in this test and so shows 00:00.
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        click(R.id.btn_next);
        waitFor(() -> text(game, R.id.best_time).equals("00:00"));
        assertFalse("after a retry, the next puzzle still waits for play", puzzle.isRunning());
    }

    @Test
    public void timeoutAndLeavingARunningGameAskFirst() throws Exception {
        PuzzleView puzzle = openGame(R.id.level1, 2);
        click(R.id.btn_play);
        // Ninety seconds of idle time use up the 90-second limit at level 1, so the game-over
        // dialog appears.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(90));
        Dialog timeout = ShadowDialog.getLatestDialog();
        assertTrue(timeout.isShowing());
        assertNotNull(timeout.findViewById(R.id.retry));
        assertNull("the timeout dialog, not the completion one", timeout.findViewById(R.id.text));
        assertFalse(puzzle.isRunning());

        timeout.findViewById(R.id.retry).performClick();
        // Back on a running game opens a dialog and pauses the puzzle until stay resumes it.
        click(R.id.btn_back);
        Dialog running = ShadowDialog.getLatestDialog();
        assertNotNull(running.findViewById(R.id.stay));
        assertFalse(puzzle.isRunning());
        running.findViewById(R.id.stay).performClick();
        assertTrue(puzzle.isRunning());
        assertTrue(screen() instanceof GameFragment);

        // Position 2 is the last of the three pictures.
        click(R.id.btn_next);
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue("next after the last picture leaves", screen() instanceof ImageFragment);
    }

    @Test
    public void openDialogShowsText() throws Exception {
        start();
        // openDialog puts the given text into the layout's text view and shows the dialog.
        AlertDialog dialog = activity.openDialog(R.layout.dialog_complete, "Well done");
        assertTrue(dialog.isShowing());
        assertEquals("Well done", text(dialog, R.id.text));
    }

    @Test
    public void recreatedActivityOnlySetsAdsUp() throws Exception {
        start();
        waitFor(() -> screen() instanceof MenuFragment);
        Dialog loading = ShadowDialog.getLatestDialog();
        InterstitialAd ad = AdsManager.Admob.interstitialAd;
        // A call to the service would now fail and write into a loading dialog that is not there.
        System.setProperty("pelladex.server", "http://127.0.0.1:1/");
        // recreate rebuilds the activity. The unchanged latest dialog shows that no new loading
        // ran, while a new interstitial shows that the ads were set up again.
        controller.recreate();
        activity = controller.get();
        // Sleeping gives any background request time to fail before the looper is idled.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertSame("no new loading dialog", loading, ShadowDialog.getLatestDialog());
        assertNotSame(ad, AdsManager.Admob.interstitialAd);
        assertTrue(screen() instanceof MenuFragment);
    }
}
