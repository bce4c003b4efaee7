/*
 * Cuts a bitmap into a square grid, shuffles the cells and lets the player swap two tapped cells
 * until every piece is back in place, while a one-second clock runs on the main looper. reset
 * reads the bitmap and the listener, so both must be set before it is called. resume and pause
 * start and stop the tick runnable, and touches are ignored while the view is not running. The
 * places array maps each cell to the piece drawn there; onDraw, onTouchEvent and isSolved all read
 * it, and GameListener receives moves, time and the end of the game.
 */
package pelladex.pelladex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * The puzzle: the picture is cut into a square grid of pieces that the player puts back in place
 * by tapping two pieces to swap them. Level L gives (L+2) x (L+2) pieces.
 */
public class PuzzleView extends View {

    public interface GameListener {
        void onViewChanged(int count);

        void onInitImage(Bitmap bitmap);

        void onTimeChanged(int time);

        void onGameComplete(int pieces, int time, int count);

        void onGameOver();
    }

    /**
     * With the time limit on, each piece allows this many seconds.
     */
    private static final int SECONDS_PER_PIECE = 10;

    /**
     * One main-looper handler serves both the clock tick and the hint timeout, so both run on the
     * UI thread and can be removed by pause or by showHint.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint selection = new Paint();
    private GameListener listener;
    private Bitmap bitmap;
    private Bitmap[] pieces;
    /**
     * places[cell] is the piece shown in that cell; the puzzle is solved when places[i] == i.
     */
    private int[] places;
    private int side;
    private int level = 1;
    private int selected = -1;
    private int count;
    private int time;
    private boolean timeEnable;
    private boolean autoStart;
    private boolean running;
    private boolean hint;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Each tick adds a second and reports clock(). With the limit on, level 1 gives 9
            // pieces x 10 = 90 seconds, so the 90th tick shows 0 and ends the game.
            time++;
            listener.onTimeChanged(clock());
            if (timeEnable && clock() <= 0) {
                pause();
                listener.onGameOver();
            } else handler.postDelayed(this, 1000);
        }
    };

    private final Runnable hideHint = new Runnable() {
        @Override
        public void run() {
            hint = false;
            invalidate();
        }
    };

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selection.setStyle(Paint.Style.STROKE);
        selection.setStrokeWidth(6);
        selection.setColor(Color.YELLOW);
    }

    public void setGameListener(GameListener listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTimeEnable(boolean timeEnable) {
        this.timeEnable = timeEnable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * Cuts the bitmap, shuffles the pieces and stops the clock at 0; with auto start the clock
     * starts again at once.
     */
    public void reset() {
        // Pausing first drops any pending tick, so the old clock cannot fire against the new grid.
        pause();
        side = level + 2;
        // Integer division drops leftover pixels: a 100 px wide bitmap at side 3 gives 33 px
        // pieces and loses the last pixel column.
        int width = bitmap.getWidth() / side;
        int height = bitmap.getHeight() / side;
        pieces = new Bitmap[side * side];
        places = new int[side * side];
        for (int i = 0; i < places.length; i++) {
            // Cell i is cut from column i % side and row i / side; at side 3, cell 5 is column 2,
            // row 1.
            pieces[i] = Bitmap.createBitmap(bitmap, i % side * width, i / side * height, width, height);
            places[i] = i;
        }
        Random random = new Random();
        // The Fisher-Yates shuffle repeats while the result is still solved, so a reset never
        // leaves the grid solved.
        while (isSolved()) {
            for (int i = places.length - 1; i > 0; i--) swap(i, random.nextInt(i + 1));
        }
        selected = -1;
        count = 0;
        time = 0;
        listener.onInitImage(bitmap);
        listener.onTimeChanged(clock());
        invalidate();
        if (autoStart) resume();
    }

    public void resume() {
        // This guard stops a second resume from posting a second tick chain, which would make time
        // run twice as fast.
        if (running) return;
        running = true;
        handler.postDelayed(tick, 1000);
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }

    public void showHint() {
        hint = true;
        invalidate();
        handler.removeCallbacks(hideHint);
        // Removing the earlier callback restarts the two-second window when the hint is asked for
        // again.
        handler.postDelayed(hideHint, 2000);
    }

    /**
     * The seconds left with the time limit on, else the seconds used.
     */
    private int clock() {
        // For example, at level 2 the 16 pieces give 160 seconds; after 40 ticks this returns 120,
        // or 40 without the limit.
        return timeEnable ? side * side * SECONDS_PER_PIECE - time : time;
    }

    private boolean isSolved() {
        for (int i = 0; i < places.length; i++) if (places[i] != i) return false;
        return true;
    }

    private void swap(int a, int b) {
        int piece = places[a];
        places[a] = places[b];
        places[b] = piece;
    }

    /**
     * A first tap selects a piece, a second tap swaps it with the tapped one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!running || event.getAction() != MotionEvent.ACTION_DOWN) return true;
        // The touch maps to a row and column by scaling against the view size. At 90 px and side
        // 3, a tap at (45, 75) is row 2, column 1, which is cell 7.
        int cell = (int) (event.getY() * side / getHeight()) * side + (int) (event.getX() * side / getWidth());
        if (selected == -1) selected = cell;
        else {
            // Tapping the selected cell again only clears the selection and counts no move.
            if (selected != cell) {
                swap(selected, cell);
                count++;
                listener.onViewChanged(count);
                if (isSolved()) {
                    pause();
                    // Reports the piece count, the raw elapsed seconds (not clock()) and the move
                    // count.
                    listener.onGameComplete(places.length, time, count);
                }
            }
            selected = -1;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (places == null) return;
        float width = (float) getWidth() / side;
        float height = (float) getHeight() / side;
        for (int cell = 0; cell < places.length; cell++) {
            canvas.drawBitmap(pieces[places[cell]], null, cellRect(cell, width, height), null);
        }
        if (selected != -1) canvas.drawRect(cellRect(selected, width, height), selection);
        if (hint) canvas.drawBitmap(bitmap, null, new RectF(0, 0, getWidth(), getHeight()), null);
    }

    private RectF cellRect(int cell, float width, float height) {
        float left = cell % side * width;
        float top = cell / side * height;
        return new RectF(left, top, left + width, top + height);
    }
}
