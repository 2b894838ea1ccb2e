package com.norvivik.applekeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norvivik.applekeyboard.ui.activity.MainActivity;
import com.norvivik.applekeyboard.view.MyKeyBoard;

import java.lang.reflect.Method;
import java.util.Collections;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * What the user and Android do around the app in the tests: enabling and selecting the keyboard in
 * the system settings, opening the home screen, and binding an editor to the keyboard.
 */
public final class AppSteps {

    private AppSteps() {
    }

    /** The user enables this keyboard in the system's input method settings. */
    public static void enableKeyboard() {
        Application app = RuntimeEnvironment.getApplication();
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Application.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(app.getPackageName(), MyKeyBoard.class.getName(), "Keyboard", null)));
    }

    /** The user picks this keyboard in the input method picker. */
    public static void selectKeyboard() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/" + MyKeyBoard.class.getName());
    }

    /**
     * Opens the home screen with the keyboard enabled, then selects it in the picker while the screen
     * polls, which seeds the store on first use.
     */
    public static ActivityController<MainActivity> openHome() {
        enableKeyboard();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        selectKeyboard();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return home;
    }

    /** Starts the keyboard service, creates its view and binds a real EditText to it, as the system does. */
    public static MyKeyBoard bindKeyboard(ServiceController<MyKeyBoard> controller, EditText editText) throws Exception {
        MyKeyBoard keyboard = controller.create().get();
        EditorInfo info = new EditorInfo();
        Method doStartInput = android.inputmethodservice.InputMethodService.class.getDeclaredMethod("doStartInput",
                android.view.inputmethod.InputConnection.class, EditorInfo.class, boolean.class);
        doStartInput.setAccessible(true);
        doStartInput.invoke(keyboard, editText.onCreateInputConnection(info), info, false);
        return keyboard;
    }
}
