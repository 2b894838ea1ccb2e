/*
 * Checks the keyboard setup checks in MethodUtils against faked system state, and the order of
 * saved custom emoji. The helpers write that state first and then call the check.
 */
package com.norvivik.applekeyboard.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MethodUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private boolean selected(String id) {
        // The default input method id is written to secure settings, which checkKeyboardSelect
        // reads.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, id);
        return MethodUtils.checkKeyboardSelect(app);
    }

    private boolean enabled(String... pkgs) {
        ArrayList<InputMethodInfo> list = new ArrayList<>();
        for (String pkg : pkgs) {
            // Each entry uses the given package with a service named "Kb".
            list.add(new InputMethodInfo(pkg, "Kb", "Kb", null));
        }
        shadowOf((InputMethodManager) app.getSystemService(Application.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(list);
        return MethodUtils.enableKeyboard(app);
    }

    /** Setup: only this package's keyboard counts as enabled. */
    @Test
    public void ownKeyboardEnabled() {
        // Another package's keyboard alone does not count.
        assertFalse(enabled("com.other"));
        assertTrue(enabled("com.other", app.getPackageName()));
    }

    /** Setup: selected only when the default input method is this package's. */
    @Test
    public void ownKeyboardSelected() {
        String p = app.getPackageName();
        // With no default set, the check is false.
        assertFalse(MethodUtils.checkKeyboardSelect(app));
        assertFalse(selected("com.other/.Kb"));
        // A package name that only starts with this one is rejected, so the match is not a bare
        // prefix test.
        assertFalse(selected(p + "x/.Kb"));
        assertTrue(selected(p + "/.view.MyKeyBoard"));
    }

    /** Custom emoji page: saved emoji are listed oldest first. */
    @Test
    public void emojiOldestFirst() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        MethodUtils.saveEmoji(app, bitmap);
        // The first saved path is kept so its position can be checked after a second save.
        String oldest = MethodUtils.getAllEmoji(app).get(0);
        MethodUtils.saveEmoji(app, bitmap);
        ArrayList<String> all = MethodUtils.getAllEmoji(app);
        assertEquals(2, all.size());
        // The earlier file stays at index 0.
        assertEquals(oldest, all.get(0));
    }
}
