/*
 * Drives the emoji maker as a user would. It opens the home screen, turns to page 1, taps the
 * create button and launches the activity from the intent it fired. Stickers are picked by tapping
 * real grid cells, and layers are dragged and deleted by raw touch events. Save is then checked
 * against the emoji folder.
 */
package com.norvivik.applekeyboard.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.norvivik.applekeyboard.AppSteps;
import com.norvivik.applekeyboard.R;
import com.norvivik.applekeyboard.utils.MethodUtils;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The h640dp qualifier gives the layout enough height for the sticker grids to lay out cells to
 * touch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class CustomEmojiActivityTest {

    private CustomEmojiActivity maker;
    /**
     * Root holding the base shape plus one child per added sticker layer.
     */
    private ViewGroup layers;

    private void open() {
        // openHome enables and selects the keyboard first, so the home screen gets past its setup.
        MainActivity home = AppSteps.openHome().get();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        // Robolectric records the started activity without launching it, so the test builds it
        // from the captured intent.
        home.findViewById(R.id.fabCreateTheme).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CustomEmojiActivity.class.getName(), intent.getComponent().getClassName());
        maker = Robolectric.buildActivity(CustomEmojiActivity.class, intent).setup().get();
        idle();
        layers = (ViewGroup) maker.findViewById(R.id.mContentRootView);
    }

    /**
     * Runs a second's worth of queued main-thread work so pager moves and layout finish.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Sends one event with equal down and event times; the result is whether the view consumed it.
     */
    private static boolean touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        boolean handled = v.dispatchTouchEvent(e);
        e.recycle();
        return handled;
    }

    private void pick(int page, int cell) {
        ViewPager pager = (ViewPager) maker.findViewById(R.id.viewPagerSticker);
        pager.setCurrentItem(page, false);
        idle();
        GridView grid = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager keeps neighbour pages as children, so the page on screen is the one whose
            // left edge equals the scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                grid = (GridView) pager.getChildAt(i);
            }
        }
        // cell indexes the grid's laid-out children, which here are its first cells.
        View c = grid.getChildAt(cell);
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
        // A down and up at the cell's centre make the GridView treat it as a tap on that item.
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        touch(grid, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Base shape alone, one layer per category (a second pick replaces it), Clear resets. */
    @Test
    public void stickersAddOneLayerPerCategoryAndClearResets() {
        open();
        // Only the base shape layer exists before any pick.
        assertEquals(1, layers.getChildCount());
        pick(1, 0);
        assertEquals(2, layers.getChildCount());
        // Another sticker from the same page replaces the first one rather than adding a layer.
        pick(1, 1);
        assertEquals(2, layers.getChildCount());
        pick(2, 0);
        assertEquals(3, layers.getChildCount());
        maker.findViewById(R.id.imgClear).performClick();
        assertEquals(1, layers.getChildCount());
    }

    /** A layer follows a drag, and its delete handle (moved with it) removes it. */
    @Test
    public void layerMovesByDragAndDeletesAtItsHandle() {
        open();
        pick(1, 0);
        View eyes = layers.getChildAt(1);
        // Expected handle spot: the top-left corner of a centred square whose side is half the
        // layer's smaller dimension.
        float w = eyes.getWidth(), h = eyes.getHeight(), s = Math.min(w, h) / 2;
        float left = (w - s) / 2, top = (h - s) / 2;
        touch(eyes, MotionEvent.ACTION_DOWN, w / 2, h / 2);
        touch(eyes, MotionEvent.ACTION_MOVE, w / 2 + 40, h / 2 + 30);
        touch(eyes, MotionEvent.ACTION_UP, w / 2 + 40, h / 2 + 30);
        // The drag moved the handle by (40, 30), so tapping where it used to be removes nothing.
        touch(eyes, MotionEvent.ACTION_DOWN, left, top);
        assertEquals(2, layers.getChildCount());
        // Tapping the handle at its moved spot deletes the layer.
        touch(eyes, MotionEvent.ACTION_DOWN, left + 40, top + 30);
        assertEquals(1, layers.getChildCount());
    }

    /** Save writes a picture that getAllEmoji lists; Back finishes. */
    @Test
    public void saveListsThePictureAndBackLeaves() {
        open();
        int before = MethodUtils.getAllEmoji(maker).size();
        maker.findViewById(R.id.tvSave).performClick();
        List<String> after = MethodUtils.getAllEmoji(maker);
        assertEquals(before + 1, after.size());
        // Names sort oldest first, so the last path is the newly saved file, which must not be
        // empty.
        assertTrue(new File(after.get(after.size() - 1)).length() > 0);
        maker.findViewById(R.id.imgBack).performClick();
        assertTrue(maker.isFinishing());
    }
}
