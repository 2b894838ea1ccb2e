/*
 * Runs the keyboard service against an EditText in a plain host activity and drives the emoji
 * panel, its delete key, the popup broadcast and the custom emoji grid. setUp binds the service,
 * creates and shows its input view, then fetches the key view's listener, which the tests use to
 * press keys. Every panel interaction goes through layout(), which idles the looper and finishes
 * the emoji pager's scroll, so page() can find the visible page by its position.
 */
package com.norvivik.applekeyboard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.norvivik.applekeyboard.AppSteps;
import com.norvivik.applekeyboard.R;
import com.norvivik.applekeyboard.ui.activity.CustomEmojiActivity;
import com.norvivik.applekeyboard.utils.MethodUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmojiPanelTest {
    private EditText edit;
    private MyKeyBoard keyboard;
    private View root;
    private OnKeyboardActionListener keys;

    @Before
    public void setUp() throws Exception {
        // The home screen is opened first; the keyboard's setup may depend on what it stores.
        AppSteps.openHome();
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        app.setContentView(edit = new EditText(app));
        keyboard = AppSteps.bindKeyboard(Robolectric.buildService(MyKeyBoard.class), edit);
        root = keyboard.onCreateInputView();
        // The window needs a token before showWindow can show it; the setter is not public.
        callInstanceMethod(keyboard.getWindow(), "setToken", from(IBinder.class, new Binder()));
        keyboard.setInputView(root);
        keyboard.showWindow(true);
        layout();
        // The listener getter is not public either, so it is called by name.
        keys = callInstanceMethod(root.findViewById(R.id.keyboard), "getOnKeyboardActionListener");
    }

    /** Emoji key, tabs, typing one or two code points, recent page, delete, back. */
    @Test
    public void emojiPanelTypesAndRemembers() {
        pressEmojiKey();
        assertPanel(true);
        // grin is one code point and flag is two; both are written as surrogate pairs.
        String grin = "\uD83D\uDE00", flag = "\uD83C\uDDFA\uD83C\uDDF8";
        RecyclerView tabs = root.findViewById(R.id.rcvTab);
        tap(tabs, 1);
        // Cell 0 of tab 1 is tapped twice to type grin twice.
        tap(page(1), 0);
        tap(page(1), 0);
        tap(tabs, 4);
        tap(page(4), 1);
        assertEquals(grin + grin + flag, edit.getText().toString());
        tap(tabs, 0);
        // The recent page lists grin and flag once each, even though grin was typed twice.
        assertEquals(2, page(0).getAdapter().getItemCount());
        tap(page(0), 1);
        // Cell 1 then cell 0 type grin then flag, so flag, the last one picked, comes first on the
        // recent page.
        tap(page(0), 0);
        String typed = grin + grin + flag + grin + flag;
        assertEquals(typed, edit.getText().toString());
        keys.onKey('x', null);
        root.findViewById(R.id.imgDelete).performClick();
        // The x from onKey and the panel delete's one removal cancel out, so the text is
        // unchanged.
        assertEquals(typed, edit.getText().toString());
        root.findViewById(R.id.tvBack).performClick();
        assertPanel(false);
    }

    /** The panel's delete repeats while held, and stops when the touch is cancelled. */
    @Test
    public void heldDeleteStopsWhenTouchIsCancelled() {
        edit.setText("abcdefgh");
        edit.setSelection(8);
        pressEmojiKey();
        View delete = root.findViewById(R.id.imgDelete);
        // Holding delete for 700 ms and then cancelling removes three characters, and the two
        // seconds of idling in layout() remove no more.
        delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        layout();
        assertEquals("abcde", edit.getText().toString());
    }

    /** A key view that a new input view replaced no longer follows the popup broadcast. */
    @Test
    public void replacedKeyViewStopsListening() {
        KeyboardView old = root.findViewById(R.id.keyboard);
        keyboard.setInputView(keyboard.onCreateInputView());
        // The preview is turned off on the replaced view; the broadcast below would turn it back
        // on if that view still listened.
        old.setPreviewEnabled(false);
        LocalBroadcastManager.getInstance(edit.getContext()).sendBroadcastSync(
                new Intent("setup_popup").putExtra("setup_popup", "on"));
        assertFalse(old.isPreviewEnabled());
    }

    /** Custom grid lists saved emoji; add cell opens the maker; a cell shares or types. */
    @Test
    public void customEmojiGridSharesOrTypesPath() {
        Application app = RuntimeEnvironment.getApplication();
        MethodUtils.saveEmoji(app, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        String path = MethodUtils.getAllEmoji(app).get(0);
        keyboard.onShowInputRequested(0, false);
        pressEmojiKey();
        root.findViewById(R.id.imgCustomEmoji).performClick();
        RecyclerView grid = root.findViewById(R.id.rcvCustomEmoji);
        tap(grid, 0);
        // Two items are listed: the add cell and the one saved emoji.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(CustomEmojiActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Bound with the app's own uid, a cell tap sends ACTION_SEND to this package with the
        // emoji file as its stream.
        bindInput(Process.myUid());
        tap(grid, 1);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getPackageName(), send.getPackage());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share intent must not clear the target task.
        assertEquals(0, send.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Bound with a different uid, sharing fails; the path is typed into the field and a
        // failure toast is shown.
        bindInput(Process.myUid() + 777);
        tap(grid, 1);
        assertEquals(path, edit.getText().toString());
        assertEquals(app.getString(R.string.share_image_fail), ShadowToast.getTextOfLatestToast());
    }

    private void pressEmojiKey() {
        // Emoji key code -10 goes through press, key and release in the order a key view would
        // send them.
        keys.onPress(-10);
        keys.onKey(-10, new int[]{-10});
        keys.onRelease(-10);
    }

    private void assertPanel(boolean shown) {
        // isShown also checks ancestors, so this tests what is actually visible.
        assertEquals(shown, root.findViewById(R.id.layoutEmoji).isShown());
        assertEquals(!shown, root.findViewById(R.id.layoutKeyBoard).isShown());
    }

    private void bindInput(int uid) {
        ((InputMethod) keyboard.onCreateInputMethodInterface()).bindInput(
                new InputBinding(edit.onCreateInputConnection(new EditorInfo()), null, uid, 0));
    }

    /** Lets the window lay out and the pager's scroll end, as frames would. */
    private void layout() {
        // The first idle lets the window lay out, computeScroll ends the pager's scroll, and the
        // second idle runs what that posts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.findViewById(R.id.viewPagerEmoji).computeScroll();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private RecyclerView page(int position) {
        layout();
        ViewPager pager = root.findViewById(R.id.viewPagerEmoji);
        assertEquals(position, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The current page is the child whose left edge equals the pager's scroll, and the
            // method returns null if none matches.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (RecyclerView) pager.getChildAt(i);
            }
        }
        return null;
    }

    private void tap(RecyclerView list, int cell) {
        // The list scrolls first so the cell's view holder exists after layout.
        list.scrollToPosition(cell);
        layout();
        list.findViewHolderForAdapterPosition(cell).itemView.performClick();
    }
}
