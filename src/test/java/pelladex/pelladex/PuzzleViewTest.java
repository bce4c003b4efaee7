package pelladex.pelladex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelladex.pelladex.view.PuzzleView;

/**
 * Tests PuzzleView on its own at 90 by 90 pixels and level 1, which means nine 30 px cells. Its
 * listener records the moves, the shown clock and a result string, and each test starts from a
 * fresh reset. The static helpers places, tap and solve are also used by MainActivityTest. tap
 * sends a touch at a cell's centre, and solve walks the cells in order, tapping each one together
 * with the cell that holds its piece.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleViewTest {

    private final PuzzleView view = new PuzzleView(RuntimeEnvironment.getApplication(), null);
    private int moves;
    private int timeShown;
    private String result;

    @Before
    public void setUp() {
        // Laying out first gives getWidth and getHeight the values that onTouchEvent and tap scale
        // by.
        view.layout(0, 0, 90, 90);
        view.setBitmap(Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888));
        view.setLevel(1);
        // With the limit on, the clock counts down from 90 for nine pieces.
        view.setTimeEnable(true);
        view.setGameListener(new PuzzleView.GameListener() {
            public void onViewChanged(int count) {
                moves = count;
            }

            public void onInitImage(Bitmap bitmap) {
            }

            public void onTimeChanged(int time) {
                timeShown = time;
            }

            public void onGameComplete(int pieces, int time, int count) {
                result = "complete " + pieces + " " + time + " " + count;
            }

            public void onGameOver() {
                result = "over";
            }
        });
        view.reset();
    }

    /** The piece in each cell; the view swaps within this same array. */
    static int[] places(PuzzleView view) throws Exception {
        Field field = PuzzleView.class.getDeclaredField("places");
        field.setAccessible(true);
        return (int[]) field.get(view);
    }

    static void tap(PuzzleView view, int cell) throws Exception {
        // The side is recovered from the cell count; 9 cells give 3.
        int side = (int) Math.sqrt(places(view).length);
        float width = (float) view.getWidth() / side;
        float height = (float) view.getHeight() / side;
        // The touch lands at the cell's centre; at side 3 and 90 px, cell 5 is at (75, 45).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                (cell % side + 0.5f) * width, (cell / side + 0.5f) * height, 0));
    }

    /** Puts every piece in its place by tapping pairs. */
    static void solve(PuzzleView view) throws Exception {
        int[] places = places(view);
        for (int cell = 0; cell < places.length; cell++) {
            // The cells before this one already hold their own pieces, so the matching piece is at
            // this cell or a later one.
            int at = cell;
            while (places[at] != cell) at++;
            if (at != cell) {
                // Each pair of taps is a select and then a swap, which counts only while the view
                // is running.
                tap(view, cell);
                tap(view, at);
            }
        }
    }

    @Test
    public void shuffleNeverLeavesItSolvedAndCutsLevelPlusTwoSquared() throws Exception {
        // Twenty resets for each level from 1 to 6 check the piece count and that the shuffle
        // never ends solved.
        for (int level = 1; level <= 6; level++) {
            view.setLevel(level);
            for (int i = 0; i < 20; i++) {
                view.reset();
                int[] places = places(view);
                assertEquals((level + 2) * (level + 2), places.length);
                boolean solved = true;
                for (int cell = 0; cell < places.length; cell++) solved &= places[cell] == cell;
                assertFalse(solved);
            }
        }
    }

    @Test
    public void swapCompletesOnlyWhenEveryPieceIsInPlace() throws Exception {
        int[] places = places(view);
        // Sets a known layout with two swapped pairs, so exactly two moves solve it.
        for (int cell = 0; cell < places.length; cell++) places[cell] = cell;
        places[0] = 1;
        places[1] = 0;
        places[2] = 3;
        places[3] = 2;

        tap(view, 0);
        tap(view, 1);
        assertEquals("taps before play are ignored", 0, moves);

        view.resume();
        tap(view, 0);
        tap(view, 0);
        assertEquals("a piece tapped twice is let go", 0, moves);
        tap(view, 0);
        tap(view, 1);
        assertEquals(1, moves);
        assertNull(result);
        assertTrue(view.isRunning());

        tap(view, 2);
        tap(view, 3);
        // The result carries 9 pieces, 0 seconds because no tick ran, and 2 moves.
        assertEquals("complete 9 0 2", result);
        assertFalse(view.isRunning());
    }

    @Test
    public void clockStopsOnPauseAndEndsTheGameAtTheLimit() throws Exception {
        assertEquals("9 pieces give 90 seconds", 90, timeShown);
        assertFalse(view.isRunning());
        view.resume();
        // Three ticks take the shown time from 90 to 87.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(87, timeShown);

        view.pause();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertEquals(87, timeShown);
        assertNull(result);

        view.resume();
        // 86 more ticks reach 1, and the 90th tick reaches 0 and ends the game.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(86));
        assertEquals(1, timeShown);
        assertNull(result);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, timeShown);
        assertEquals("over", result);
        assertFalse(view.isRunning());
    }
}
