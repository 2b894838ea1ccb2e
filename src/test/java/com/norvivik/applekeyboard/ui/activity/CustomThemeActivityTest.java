/*
 * Drives the theme editor through its UI, starting each time from the home screen's create button,
 * and checks what it previews and what it saves. The helpers share one way of reaching a control:
 * select a tab, find that page's fragment view, then pick a child row and an item in it. After
 * each click, the main looper is idled so posted work runs before the asserts. save presses Save
 * and checks three things: the editor finishes, current_theme becomes 6, and the stored theme at
 * index 6 has a preview file. Index 6 follows the six themes already in the store.
 */
package com.norvivik.applekeyboard.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvivik.applekeyboard.AppSteps;
import com.norvivik.applekeyboard.R;
import com.norvivik.applekeyboard.common.Common;
import com.norvivik.applekeyboard.model.ThemeCustom;
import com.norvivik.applekeyboard.realm.RealmController;
import com.norvivik.applekeyboard.utils.MethodUtils;
import com.norvivik.applekeyboard.utils.TinyDB;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CustomThemeActivityTest {

    /**
     * Back stores nothing; style (which blur leaves as it is), key shape, key and text colour
     * show live and are saved as current.
     */
    @Test
    public void styleThemeIsPreviewedAndSaved() throws Exception {
        // openEditor clicks a button on this home screen, so it must be open first; a second
        // editor is later opened from the same instance.
        MainActivity home = AppSteps.openHome().get();
        ActivityController<CustomThemeActivity> first = openEditor(home);
        first.get().findViewById(R.id.imgBack).performClick();
        assertTrue(first.get().isFinishing());
        // The first editor's lifecycle is ended before the second is built, and Back must have
        // left the store at six themes.
        first.pause().stop().destroy();
        assertEquals(6, RealmController.getInstance().getAllTheme().size());

        CustomThemeActivity editor = openEditor(home).get();
        tap(editor, 0, 2, 2);
        editor.sendBroadcast(new Intent("broadcast_send_blur").putExtra("is_blur", true));
        // Idling delivers the blur broadcast, so the next assert shows that blur did not replace
        // the style background.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Common.bgStyle[2], shadowOf(editor.findViewById(R.id.imgBackground).getBackground()).getCreatedFromResId());
        tap(editor, 1, 0, 3);
        // The colour is read from the tapped cell's own ColorDrawable, so the test does not depend
        // on the palette values.
        int keyColor = ((ColorDrawable) tap(editor, 1, 1, 2).getBackground()).getColor();
        int textColor = ((ColorDrawable) tap(editor, 2, 0, 4).getBackground()).getColor();
        View kv = editor.findViewById(R.id.keyboard);
        // The preview keyboard's private fields are compared in one list so a failure shows all
        // three values together.
        assertEquals(Arrays.asList(Common.bgButton[3], keyColor, textColor),
                Arrays.asList(field(kv, "bgKeyNormal"), field(kv, "colorBgButton"), field(kv, "colorKey")));

        ThemeCustom theme = save(editor);
        // A style background saves type 1; the gallery test expects 0.
        assertEquals(Arrays.asList(1, Common.bgStyle[2], Common.bgButton[3], keyColor, textColor),
                Arrays.asList(theme.getTypeBackground(), theme.getDrawableBackground(), theme.getTypeBgButton(),
                        theme.getColorBgButton(), theme.getTextColor()));
    }

    /**
     * A gallery picture is shown, blurred and saved under the name the new theme keeps; back
     * from the gallery, each receiver is registered once.
     */
    @Test
    public void galleryThemeIsSavedWithItsPicture() throws Exception {
        ActivityController<CustomThemeActivity> controller = openEditor(AppSteps.openHome().get());
        CustomThemeActivity editor = controller.get();
        ViewGroup page = page(editor, 0);
        // Child 0 of page 0 starts the picture picker, and child 1 is the blur button, which is
        // only enabled once a picture is shown.
        click(page.getChildAt(0));
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        controller.pause().stop().restart().start();
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/7")));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView bg = editor.findViewById(R.id.imgBackground);
        assertEquals(1, shadowOf(editor.getApplication()).getReceiversForIntent(new Intent("broadcast_send_blur")).size());
        Object picture = bg.getDrawable();
        assertTrue(picture != null && page.getChildAt(1).isEnabled());
        click(page.getChildAt(1));
        // Blurring must put a new drawable in the background view, not change the old one in
        // place.
        assertNotSame(picture, bg.getDrawable());

        ThemeCustom theme = save(editor);
        assertEquals(0, theme.getTypeBackground());
        // The picture file sits in the external cache folder named by R.string.nameFolder, under
        // the file name the saved theme records.
        assertTrue(new File(editor.getExternalCacheDir() + editor.getString(R.string.nameFolder), theme.getPathBackgournd()).isFile());
    }

    /**
     * The editor is built from the intent the home screen actually started, so any extras it
     * carries reach the activity; setup runs it through to resumed.
     */
    private static ActivityController<CustomThemeActivity> openEditor(MainActivity home) {
        home.findViewById(R.id.fabCreateTheme).performClick();
        return Robolectric.buildActivity(CustomThemeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /**
     * The fragment tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>"
     * scheme, and the page's root view must be a ViewGroup of rows.
     */
    private static ViewGroup page(CustomThemeActivity editor, int page) {
        ((TabLayout) editor.findViewById(R.id.tabLayout)).getTabAt(page).select();
        return (ViewGroup) editor.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page).getView();
    }

    /**
     * For example, tap(editor, 1, 1, 2) selects page 1, takes its second row and clicks that row's
     * third child, returning the clicked view.
     */
    private static View tap(CustomThemeActivity editor, int page, int row, int item) {
        return click(((ViewGroup) page(editor, page).getChildAt(row)).getChildAt(item));
    }

    private static View click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /**
     * getDeclaredField only searches the view's own class, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    private static Object field(View view, String name) throws Exception {
        Field field = view.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }

    private static ThemeCustom save(CustomThemeActivity editor) {
        editor.findViewById(R.id.tvSave).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(6, new TinyDB(editor).getInt("current_theme"));
        // The new theme is expected at index 6, right after the six seeded ones.
        ThemeCustom theme = RealmController.getInstance().getAllTheme().get(6);
        assertTrue(MethodUtils.getPreviewFile(editor, theme.getPreview()).isFile());
        return theme;
    }
}
