/*
 * Exercises the home screen: the two-step keyboard setup, seeding of themes and settings, the two
 * list pages, the create button, the drawer, Back and the permission requests. A shadow of
 * InputMethodManager replaces the picker call with a static flag that tests reset before use.
 * Activities started by the screen are not launched; helpers read them from the application's
 * started-activity queue, and each read consumes one entry. Store contents are checked through
 * RealmController and settings through TinyDB.
 */
package com.norvivik.applekeyboard.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;

import com.norvivik.applekeyboard.AppSteps;
import com.norvivik.applekeyboard.R;
import com.norvivik.applekeyboard.model.ThemeCustom;
import com.norvivik.applekeyboard.realm.RealmController;
import com.norvivik.applekeyboard.utils.MethodUtils;
import com.norvivik.applekeyboard.utils.TinyDB;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.PickerShadow.class)
public class MainActivityTest {

    /** Records that the input method picker was asked for. */
    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        /**
         * The flag is static, so it keeps its value between tests and instances; it is cleared
         * just before the click that should set it.
         */
        static boolean shown;

        @Implementation
        protected void showInputMethodPicker() {
            // No superclass call, so no picker is actually shown.
            shown = true;
        }
    }

    /** Settings, then picker; once selected, six themes and the settings are seeded once. */
    @Test
    public void setupWalkthroughSeedsOnce() {
        ActivityController<MainActivity> c = fresh();
        MainActivity a = c.get();
        View one = a.findViewById(R.id.enableKeyboard), two = a.findViewById(R.id.selectKeyboard);
        // Before enabling, only the first setup step can be pressed.
        assertTrue(one.isEnabled());
        assertFalse(two.isEnabled());
        one.performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, r.intent.getAction());
        // The screen is paused while the system settings would be in front, and
        // AppSteps.enableKeyboard runs before the result arrives, so the result handler sees the
        // new state.
        c.pause();
        AppSteps.enableKeyboard();
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        // Receiving the result swaps which step is enabled.
        assertFalse(one.isEnabled());
        assertTrue(two.isEnabled());
        c.resume();
        PickerShadow.shown = false;
        two.performClick();
        assertTrue(PickerShadow.shown);
        AppSteps.selectKeyboard();
        // Idling for a second lets the screen react to the selection before the layout and store
        // are checked.
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.layoutEnableKeyboard).getVisibility());
        // Seeding writes six themes in this fixed order, and other tests rely on their positions,
        // for example Rain at 2.
        assertEquals(Arrays.asList("White", "Dark", "Rain", "Universe", "Ink in Water", "Butterfly"), themeNames());
        TinyDB db = new TinyDB(a);
        assertTrue(db.getBoolean("is_press_sound") && db.getBoolean("is_press_vibrate") && db.getBoolean("is_show_popup"));
        // Three defaults are joined into one string: current theme 0, volume 0.5 and vibration 50
        // ms.
        assertEquals("0 0.5 50", db.getInt("current_theme") + " " + db.getFloat("volume_sound") + " " + db.getLong("vibrate_ms", 0));
        // Another input method is made the default and a new home screen then goes through
        // selection again; the count staying six shows that seeding does not repeat.
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "other/.Ime");
        fresh();
        AppSteps.selectKeyboard();
        idle();
        assertEquals(6, themeNames().size());
    }

    /** A keyboard enabled and selected before the first start still seeds the store. */
    @Test
    public void keyboardSelectedBeforeFirstStartSeeds() {
        // Both steps are done before any home screen exists, so the first start must seed without
        // the walkthrough.
        AppSteps.enableKeyboard();
        AppSteps.selectKeyboard();
        fresh();
        assertEquals(6, themeNames().size());
        assertTrue(new TinyDB(RuntimeEnvironment.getApplication()).getBoolean("is_show_popup"));
    }

    /** Page 0 lists the themes with previews; a tap sets current_theme. */
    @Test
    public void themePageSetsCurrentTheme() {
        MainActivity a = AppSteps.openHome().get();
        RecyclerView grid = grid(a, 0);
        assertEquals(6, grid.getAdapter().getItemCount());
        // Position 2 holds the third seeded theme, and its cell must show a decoded preview
        // bitmap.
        View cell = grid.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Rain", ((TextView) cell.findViewById(R.id.tvName)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.imgPreview)).getDrawable()).getBitmap());
        cell.performClick();
        assertEquals(2, new TinyDB(a).getInt("current_theme"));
    }

    /** Page 1 lists the saved custom emoji. */
    @Test
    public void emojiPageListsSavedEmoji() {
        // The emoji is saved before the home screen opens, so page 1 has one item when first
        // shown.
        MethodUtils.saveEmoji(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        MainActivity a = AppSteps.openHome().get();
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        assertEquals(1, grid(a, 1).getAdapter().getItemCount());
    }

    /** The create button opens the theme editor on page 0 and the emoji maker on page 1. */
    @Test
    public void createButtonFollowsPage() {
        MainActivity a = AppSteps.openHome().get();
        ImageView fab = (ImageView) a.findViewById(R.id.fabCreateTheme);
        fab.performClick();
        assertOpened(CustomThemeActivity.class);
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1);
        // On page 1 the create button switches to the add-emoji icon as well as to a different
        // target.
        assertEquals(R.drawable.ic_add_emoji, shadowOf(fab.getDrawable()).getCreatedFromResId());
        fab.performClick();
        assertOpened(CustomEmojiActivity.class);
    }

    /** Drawer Settings, Share and Rate; once rated, Back leaves. */
    @Test
    public void drawerEntriesThenBackLeavesAfterRating() {
        MainActivity a = AppSteps.openHome().get();
        NavigationView nav = (NavigationView) a.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        assertOpened(SettingActivity.class);
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = next();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The shared text ends with this app's store listing path.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("details?id=" + a.getPackageName()));
        nav.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        // The Rate entry shows a dialog, and its content view's first child is taken to be the
        // RatingBar.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((RatingBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setRating(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Rating does not close the screen; only the next Back does, because a rating is now on
        // record.
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** Back closes an open drawer, else asks for a rating; the policy link opens the policy. */
    @Test
    public void backClosesDrawerThenAsksRatingAndPolicyOpens() {
        MainActivity a = fresh().get();
        a.findViewById(R.id.tvPolicy).performClick();
        Intent policy = next();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(a.getString(R.string.policy), policy.getDataString());
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation, but Back closes it with one, so the looper is
        // idled and the scroller stepped before checking.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        a.onBackPressed();
        idle();
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first Back only closed the drawer and showed no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        a.onBackPressed();
        // With nothing open and no rating given, Back shows the rating dialog instead of
        // finishing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    /** Storage and audio are asked for at start; a refusal asks again only while the system would. */
    @Test
    public void permissionsAskedAtStart() {
        MainActivity a = fresh().get();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // The three permissions are requested together and in this order.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, r.requestedPermissions);
        // With the rationale flag true for RECORD_AUDIO, a refusal leads to a new request object.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        refuse(a);
        ShadowActivity.PermissionsRequest again = shadowOf(a).getLastRequestedPermission();
        assertNotSame(r, again);
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        refuse(a);
        // With the flag false, a refusal requests nothing, so the last request is the same object.
        assertSame(again, shadowOf(a).getLastRequestedPermission());
    }

    /** The user closes the system's permission request without granting. */
    private static void refuse(MainActivity a) {
        // The permission request runs as a started-for-result activity; answering it with
        // RESULT_CANCELED is the refusal.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    }

    private static void idle() {
        // Advances the main looper clock by one second, so work posted with delays up to that
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static ActivityController<MainActivity> fresh() {
        // Each call builds a new MainActivity taken to resumed; nothing is shared with earlier
        // instances except the store and settings.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void assertOpened(Class<?> screen) {
        // next() consumes the queued intent, so each assert checks the screen started since the
        // previous read.
        assertEquals(screen.getName(), next().getComponent().getClassName());
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static RecyclerView grid(MainActivity a, int page) {
        // Uses the same pager fragment tag scheme as the editor test; the page's root view must
        // itself be the RecyclerView.
        return (RecyclerView) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page).getView();
    }

    private static List<String> themeNames() {
        // Names are returned in the store's order, so the seeding assert also checks order.
        return RealmController.getInstance().getAllTheme().stream().map(ThemeCustom::getName).collect(Collectors.toList());
    }
}
