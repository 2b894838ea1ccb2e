/*
 * Opens the settings screen from the home drawer and checks three things: its controls start from
 * the stored values, each change is written to TinyDB at once, and a keyboard created afterwards
 * uses the stored vibration length. The seek bars are moved by synthetic touches rather than
 * setProgress, so the screen's own listeners run.
 */
package com.norvivik.applekeyboard.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.KeyboardView;
import android.os.Vibrator;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;

import com.norvivik.applekeyboard.AppSteps;
import com.norvivik.applekeyboard.R;
import com.norvivik.applekeyboard.utils.TinyDB;
import com.norvivik.applekeyboard.view.MyKeyBoard;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Settings shows the stored values, stores each change at once, and the keyboard uses them. */
    @Test
    public void changesAreStoredAndUsedByTheKeyboard() throws Exception {
        ((NavigationView) AppSteps.openHome().get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        // The activity is built from the intent the drawer started.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Switch sound = settings.findViewById(R.id.swtichSound);
        SeekBar seekSound = settings.findViewById(R.id.seekBarSound);
        SeekBar seekVibrate = settings.findViewById(R.id.seekBarVibrate);
        assertTrue(sound.isChecked() && ((Switch) settings.findViewById(R.id.swtichVibrate)).isChecked());
        // Both bars start at 50, matching the seeded volume 0.5 and 50 ms.
        assertEquals("50 50", seekSound.getProgress() + " " + seekVibrate.getProgress());
        TinyDB tinyDB = new TinyDB(settings);
        drag(seekSound, 0.8f);
        // Dragging to 80% stores volume 0.8, so progress is divided by 100.
        assertEquals(0.8f, tinyDB.getFloat("volume_sound"), 0.001f);
        drag(seekVibrate, 0.3f);
        // Dragging to 30% stores 30 ms, so progress maps to milliseconds one to one.
        assertEquals(30L, tinyDB.getLong("vibrate_ms", 0));
        ShadowVibrator vibrator = shadowOf(settings.getSystemService(Vibrator.class));
        // Changing the vibration bar also vibrates once for that length.
        assertEquals(30L, vibrator.getMilliseconds());
        sound.performClick();
        // Turning sound off stores false and disables the volume bar.
        assertFalse(tinyDB.getBoolean("is_press_sound") || seekSound.isEnabled());

        // Clearing the vibrator's record means a 30 ms reading later must come from the keyboard.
        ShadowVibrator.reset();
        KeyboardView kv = AppSteps.bindKeyboard(Robolectric.buildService(MyKeyBoard.class), new EditText(settings))
                .onCreateInputView().findViewById(R.id.keyboard);
        // KeyboardView's listener getter is not public, hence reflection.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        ((KeyboardView.OnKeyboardActionListener) listener.invoke(kv)).onPress('q');
        assertEquals(30L, vibrator.getMilliseconds());
    }

    private static void drag(SeekBar bar, float to) {
        // x is the fraction of the track between the paddings; for example, width 200 with
        // paddings of 10 and to = 0.8 gives 10 + 0.8 × 180 = 154.
        float x = bar.getPaddingLeft() + to * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down, move and up all land on the same point, halfway down the bar.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        }
    }
}
