package cn.wellevex.classes;

import android.com.seawave.R;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The lottery panel: a 3x3 grid (view_lotter_panel) whose eight outer cells are
 * LotterPanelItemView, numbered 0..7 clockwise from the top-left corner. Cell i shows the prize
 * LotterActivity.prizes[i] (0, 1, 2, 3, 4, 5, 8, 10 points). The centre is left empty for the GO button,
 * which the activity layout lays over the centre (or adds as a child of this FrameLayout with
 * layout_gravity="center").
 *
 * startGame moves the focus round the cells on the main looper, speeding up; tryToStop(i) makes it
 * slow down and stop when the focus reaches cell i after a few more steps, then tells the listener.
 */
public class LotterPanelView extends FrameLayout {
    String tag = "LotterPanelView";

    private static final int[] ITEM_IDS = {
            R.id.lotter_item1, R.id.lotter_item2, R.id.lotter_item3, R.id.lotter_item4,
            R.id.lotter_item5, R.id.lotter_item6, R.id.lotter_item7, R.id.lotter_item8};

    /** Delay between two steps when the game starts, the fastest delay, and the change per step. */
    private static final int START_DELAY = 200;
    private static final int MIN_DELAY = 50;
    private static final int SPEED_UP = 15;
    private static final int SLOW_DOWN = 40;
    /** Steps the focus makes after tryToStop before it may stop on the asked cell. */
    private static final int MIN_STEPS_AFTER_STOP = 4;

    private final LotterItemView[] items = new LotterItemView[ITEM_IDS.length];
    private final Handler handler = new Handler(Looper.getMainLooper());

    private gameInterface gameListener;
    private volatile boolean isGameRunning = false;
    private int currentIndex = 0;
    private int delay = START_DELAY;
    private int stopIndex = -1;
    private int stepsSinceStop = 0;

    private final Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    public LotterPanelView(Context context) {
        this(context, null);
    }

    public LotterPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotterPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            inflate(context, R.layout.view_lotter_panel, this);
            for (int i = 0; i < ITEM_IDS.length; i++) {
                items[i] = (LotterItemView) findViewById(ITEM_IDS[i]);
            }
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    /**
     * The panel is square: as tall as it is wide (or as wide as it is tall when only the height
     * is known).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            size = (int) (300 * getResources().getDisplayMetrics().density);
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            size = height;
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            size = width;
        } else {
            size = Math.min(width, height);
        }
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }

    public void setGameListener(gameInterface gameListener) {
        this.gameListener = gameListener;
    }

    public boolean isGameRunning() {
        return isGameRunning;
    }

    /**
     * Starts moving the focus from the cell where the last game stopped. Does nothing while a game
     * is running.
     */
    public void startGame() {
        if (isGameRunning) {
            return;
        }
        isGameRunning = true;
        delay = START_DELAY;
        stopIndex = -1;
        stepsSinceStop = 0;
        for (int i = 0; i < items.length; i++) {
            setItemFocus(i, i == currentIndex);
        }
        handler.removeCallbacks(stepRunnable);
        handler.postDelayed(stepRunnable, delay);
    }

    /**
     * Asks the running game to stop on cell position (0..7, clockwise from the top-left). The
     * focus makes a few more steps, slowing down, and stops when it reaches that cell. A later call
     * while the game still runs replaces the cell.
     */
    public void tryToStop(int position) {
        if (!isGameRunning || position < 0 || position >= items.length) {
            return;
        }
        stopIndex = position;
    }

    private void step() {
        if (!isGameRunning) {
            return;
        }
        int previous = currentIndex;
        currentIndex = (currentIndex + 1) % items.length;
        setItemFocus(previous, false);
        setItemFocus(currentIndex, true);

        if (stopIndex >= 0) {
            stepsSinceStop++;
            if (stepsSinceStop >= MIN_STEPS_AFTER_STOP && currentIndex == stopIndex) {
                isGameRunning = false;
                if (gameListener != null) {
                    gameListener.onGameStoped();
                }
                return;
            }
            delay += SLOW_DOWN;
        } else if (delay > MIN_DELAY) {
            delay = Math.max(MIN_DELAY, delay - SPEED_UP);
        }
        handler.postDelayed(stepRunnable, delay);
    }

    private void setItemFocus(int index, boolean isFocus) {
        if (items[index] != null) {
            items[index].setFocus(isFocus);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(stepRunnable);
        isGameRunning = false;
        super.onDetachedFromWindow();
    }

    public interface gameInterface {
        void onGameStoped();
    }
}
