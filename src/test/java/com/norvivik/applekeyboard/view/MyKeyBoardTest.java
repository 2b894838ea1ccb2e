/*
 * Tests MyKeyBoard through the listener of its key view, fetched by reflection, to cover typing,
 * shift and symbol pages, delete, long press, popup and vibration settings, theme tint, voice
 * input and the bar icons. open() builds a host activity with a focused EditText holding the given
 * text with the caret at the end, then binds the service to it and creates the input view.
 * Settings read when the keyboard opens must be written before open() or followed by
 * onShowInputRequested. Timing behaviour is tested by advancing the main looper clock between a
 * key's press and its release.
 */
package com.norvivik.applekeyboard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.KeyboardView;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.norvivik.applekeyboard.AppSteps;
import com.norvivik.applekeyboard.R;
import com.norvivik.applekeyboard.ui.activity.MainActivity;
import com.norvivik.applekeyboard.utils.TinyDB;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** The keyboard service driven through its key view: typing, voice input and the bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyKeyBoardTest {

    /**
     * Settings store shared with the keyboard; tests write to it before the keyboard reads it.
     */
    private TinyDB db;
    private EditText edit;
    private MyKeyBoard ime;
    private View root;
    private KeyboardView kv;

    @Before
    public void setUp() {
        AppSteps.openHome();
        db = new TinyDB(RuntimeEnvironment.getApplication());
    }

    private void open(String text) throws Exception {
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
        edit = new EditText(app.get());
        app.get().setContentView(edit);
        // The host window gets focus before the field asks for it, so the field can hold input
        // focus.
        app.windowFocusChanged(true);
        edit.setText(text);
        // The caret at the end makes typed keys append.
        edit.setSelection(text.length());
        edit.requestFocus();
        ime = AppSteps.bindKeyboard(Robolectric.buildService(MyKeyBoard.class), edit);
        root = ime.onCreateInputView();
        kv = (KeyboardView) root.findViewById(R.id.keyboard);
    }

    /**
     * The listener getter is not public, so it is called by reflection.
     */
    private KeyboardView.OnKeyboardActionListener keys() throws Exception {
        Method m = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        m.setAccessible(true);
        return (KeyboardView.OnKeyboardActionListener) m.invoke(kv);
    }

    /**
     * With holdMs above 0, the looper advances between onPress and onKey so long-press and repeat
     * timers fire; with 0 the key is a plain tap.
     */
    private void press(int code, int holdMs) throws Exception {
        KeyboardView.OnKeyboardActionListener l = keys();
        l.onPress(code);
        if (holdMs > 0) {
            idle(holdMs);
        }
        l.onKey(code, new int[]{code});
        l.onRelease(code);
    }

    private void press(int code) throws Exception {
        press(code, 0);
    }

    private void type(String s) throws Exception {
        for (char c : s.toCharArray()) {
            press(c);
        }
    }

    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text() {
        return edit.getText().toString();
    }

    private int firstKey() {
        // Returns the first code of the first key on the current layout, which shows which page is
        // up.
        return kv.getKeyboard().getKeys().get(0).codes[0];
    }

    private int visibility(int id) {
        return root.findViewById(id).getVisibility();
    }

    /** Capitals at the field's start and after ". " only, one-shot shift, space, enter. */
    @Test
    public void typing() throws Exception {
        open("");
        // The field start and each ". " capitalise, but "there" after a plain space does not.
        type("hi there. ok ");
        // Shift is one-shot: "yo" becomes "Yo", and 10 is a newline.
        press(-1);
        type("yo");
        press(10);
        idle(100);
        assertEquals("Hi there. Ok Yo\n", text());
    }

    /** Reopening in the middle of a word keeps lowercase. */
    @Test
    public void reopeningMidWordTypesLowercase() throws Exception {
        open("ab");
        type("c");
        press(-1);
        // Reopening mid-word clears the shift set before it, so d stays lowercase.
        ime.onShowInputRequested(0, false);
        type("d");
        assertEquals("abcd", text());
    }

    /** 123 shows the symbols, shift its second page and back, ABC the letters. */
    @Test
    public void symbolPages() throws Exception {
        open("");
        press(-2);
        // 49 is the char code of '1', the symbol page's first key; 113 at the end is 'q', back to
        // letters.
        assertEquals(49, firstKey());
        press(-1);
        assertEquals(91, firstKey());
        press(-1);
        assertEquals(49, firstKey());
        press(-2);
        assertEquals(113, firstKey());
    }

    /** Delete removes one character a press, and repeats while held until released. */
    @Test
    public void deleteOnceAndHeld() throws Exception {
        open("abcdefgh");
        press(-5);
        assertEquals("abcdefg", text());
        // The held press and its own onKey remove three characters in all; the later 500 ms idle
        // removes none, so repeat stops on release.
        press(-5, 700);
        idle(500);
        assertEquals("abcd", text());
    }

    /** A long press on q..p types 1..0. */
    @Test
    public void longPressTopRowTypesDigits() throws Exception {
        open("");
        // Each long press types only the digit, not the letter as well.
        press('q', 600);
        press('p', 600);
        assertEquals("10", text());
    }

    /** Key popup and vibration follow the settings read when the keyboard opens. */
    @Test
    public void popupAndVibrationAsSet() throws Exception {
        db.putBoolean("is_show_popup", false);
        db.putBoolean("is_press_vibrate", false);
        open("");
        Application app = RuntimeEnvironment.getApplication();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Only onPress is sent, since the popup and vibration follow the press, not the key.
        keys().onPress('a');
        assertNull(shadowOf(app).getLatestPopupWindow());
        assertFalse(shadowOf(vibrator).isVibrating());
        db.putBoolean("is_show_popup", true);
        db.putBoolean("is_press_vibrate", true);
        db.putLong("vibrate_ms", 80L);
        // Reopening rereads the settings, so the same press now shows a popup and vibrates for 80
        // ms.
        ime.onShowInputRequested(0, false);
        keys().onPress('a');
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals(80L, shadowOf(vibrator).getMilliseconds());
    }

    /** The current theme's text colour tints the bar when the keyboard opens. */
    @Test
    public void currentThemeColoursBar() throws Exception {
        db.putInt("current_theme", 1);
        open("");
        Bitmap bm = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.imgSetting)).getDrawable()).getBitmap();
        // Native graphics mode gives real pixels, so the settings icon's pixel at x = 1, halfway
        // down, shows theme 1's tint.
        assertEquals(Color.parseColor("#d2d9d7"), bm.getPixel(1, bm.getHeight() / 2));
    }

    /** The microphone shows the animated recording panel; a result is typed; end or error returns. */
    @Test
    public void voiceInput() throws Exception {
        open("");
        // With the choreographer paused, frames advance only with the looper clock, so 700 ms
        // leaves the recording animation mid-run and scaled above 1.
        ShadowChoreographer.setPaused(true);
        press(-111);
        idle(700);
        assertEquals(View.VISIBLE, visibility(R.id.layoutRecord));
        assertEquals(View.GONE, visibility(R.id.layoutKeyBoard));
        assertTrue(root.findViewById(R.id.animationRecord).getScaleX() > 1f);
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // End of speech returns to the keys before any result arrives.
        recognizer.triggerOnEndOfSpeech();
        assertEquals(View.VISIBLE, visibility(R.id.layoutKeyBoard));
        assertEquals(View.GONE, visibility(R.id.layoutRecord));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello")));
        recognizer.triggerOnResults(results);
        // A recognised phrase is typed with a trailing space.
        assertEquals("hello ", text());
        press(-111);
        // An error also brings the keys back.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(View.VISIBLE, visibility(R.id.layoutKeyBoard));
        assertEquals(View.GONE, visibility(R.id.layoutRecord));
    }

    /** The settings icon opens MainActivity; the hide icon hides the keyboard. */
    @Test
    public void barOpensSettingsAndHides() throws Exception {
        open("");
        root.findViewById(R.id.imgSetting).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        Method setToken = ime.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
        setToken.setAccessible(true);
        // The window needs a token before showWindow; the setter is not public.
        setToken.invoke(ime.getWindow(), new Binder());
        ime.showWindow(true);
        assertTrue(ime.isInputViewShown());
        root.findViewById(R.id.imgHide).performClick();
        assertFalse(ime.isInputViewShown());
    }
}
