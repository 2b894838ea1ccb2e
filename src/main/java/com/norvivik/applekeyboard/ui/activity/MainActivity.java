/*
 * Runs the app's start screen: it walks the user through enabling and then selecting this input
 * method, and only then fills the theme/emoji pager. onResume calls checkKeyboard, which either
 * shows the setup panel or runs runnableCheckKeyboard; that runnable polls every 100 ms on the
 * main thread until the keyboard is the selected one. On the first pass where it is selected, it
 * seeds default themes and key-press settings. Swiping the pager turns the floating button in 3D
 * and sets the shared page index that decides which editor the button opens.
 */
package com.norvivik.applekeyboard.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvivik.applekeyboard.R;
import com.norvivik.applekeyboard.RequestPermissionHandler;
import com.norvivik.applekeyboard.adapter.MyViewpagerAdapter;
import com.norvivik.applekeyboard.adsmob.AdmobController;
import com.norvivik.applekeyboard.model.ThemeCustom;
import com.norvivik.applekeyboard.realm.RealmController;
import com.norvivik.applekeyboard.utils.MethodUtils;
import com.norvivik.applekeyboard.utils.Rotate3dAnimation;
import com.norvivik.applekeyboard.utils.TinyDB;

import company.librate.DialogFiveStars;

import io.realm.Realm;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so the value is shared by every instance of this activity. onPageSelected and
     * onResume write it, and the fabCreateTheme branch of onClick reads it: 0 opens the theme
     * editor and 1 opens the emoji editor.
     */
    private static int POSITION_VIEWPAGER = 0;

    private Realm realm;

    private Toolbar toolbar;
    private FloatingActionButton fabCreateTheme, fabCreateEmoji;
    private ActionBarDrawerToggle toggle;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MyViewpagerAdapter adapter;

    private LinearLayout enableKeyboard, selectKeyboard, layoutEnableKeyboard;
    private ImageView imgI1, imgI2, imgI3;

    private TextView tvPolicy;

    private boolean isFistUse;

    /**
     * Created in initFirstLayout with the no-argument constructor, so it posts to the main thread.
     * Polling therefore runs on the UI thread and can touch views directly.
     */
    private Handler handlerCheckKeyboard;

    /**
     * Request code for the input method settings screen; onActivityResult matches it to re-check
     * whether the keyboard is enabled.
     */
    private final int ENABLE_KEYBOARD = 0;

    /**
     * Each key is passed to AdmobController.adFullScreen so that each entry point (select
     * keyboard, rate, share) is tracked separately.
     */
    private String KEY_SELECT_KEYBOARD = "KEY_SELECT_KEYBOARD";
    private String KEY_RATE = "KEY_RATE";
    private String KEY_SHARE = "KEY_SHARE";


    private RequestPermissionHandler mRequestPermissionHandler;

    private DialogFiveStars fiveStarsDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The one dialog is reused by the drawer's rate entry and by back presses. Each caller
        // sets its own finish flag before calling show.
        fiveStarsDialog = new DialogFiveStars(this, getResources().getString(R.string.emailfeedback));
        initFirstLayout();
        initMain();

        realm = RealmController.with(this).getRealm();

        // Runtime permissions exist only from Android M. On those versions the VM policy is
        // replaced by one built from an empty builder, so no VM violation checks are enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    /**
     * Asks for storage read/write and audio recording under request code 123. The handler is
     * rebuilt on every call, including the re-ask from onFailed, so onRequestPermissionsResult
     * always forwards to the newest one.
     */
    public void checkPermission() {
        final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
                . RECORD_AUDIO};
        mRequestPermissionHandler = new RequestPermissionHandler();
        mRequestPermissionHandler.requestPermission(this,
                permissions, 123, new RequestPermissionHandler.RequestPermissionListener() {
            @Override
            public void onSuccess() {
            }

            /**
             * Asks again only while the system would still show the request; once the user has
             * chosen not to be asked again, a request is refused at once and would loop.
             */
            @Override
            public void onFailed() {
                for (String permission : permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permission)) {
                        checkPermission();
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Without this forward, the handler's onSuccess/onFailed would never be called.
        mRequestPermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page index and the button icon are reset to the first page each time the activity
        // comes back. checkKeyboard then re-evaluates the setup state, because the user may have
        // changed input methods while away.
        POSITION_VIEWPAGER = 0;
        fabCreateTheme.setImageResource(R.drawable.keyboard);
        checkKeyboard();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the 100 ms polling loop while the activity is hidden. onResume restarts it through
        // checkKeyboard if the keyboard is still not selected.
        if (handlerCheckKeyboard != null) {
            handlerCheckKeyboard.removeCallbacks(runnableCheckKeyboard);
        }
    }


    private void initFirstLayout() {
        imgI1 = (ImageView) findViewById(R.id.imgI1);
        imgI2 = (ImageView) findViewById(R.id.imgI2);
        imgI3 = (ImageView) findViewById(R.id.imgI3);
        layoutEnableKeyboard = (LinearLayout) findViewById(R.id.layoutEnableKeyboard);
        enableKeyboard = (LinearLayout) findViewById(R.id.enableKeyboard);
        selectKeyboard = (LinearLayout) findViewById(R.id.selectKeyboard);
        tvPolicy = (TextView) findViewById(R.id.tvPolicy);
        enableKeyboard.setOnClickListener(this);
        selectKeyboard.setOnClickListener(this);
        tvPolicy.setOnClickListener(this);
        // Must exist before onResume, because checkKeyboard and the runnable post to it with no
        // null check.
        handlerCheckKeyboard = new Handler();
    }

    private void initMain() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fabCreateTheme = (FloatingActionButton) findViewById(R.id.fabCreateTheme);
        fabCreateEmoji = (FloatingActionButton) findViewById(R.id.fabCreateEmoji);
        fabCreateTheme.setOnClickListener(this);
        fabCreateEmoji.setOnClickListener(this);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    /**
     * Called only from runnableCheckKeyboard once the keyboard is selected, so the tabs stay empty
     * until setup is done. Each call builds a new adapter and registers onPageChangeListener
     * again.
     */
    private void setupViewPager() {
        adapter = new MyViewpagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise, the rating dialog replaces leaving for as
        // long as isRate() reports false. The activity is left only once it reports true.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if(!fiveStarsDialog.isRate()) {
                fiveStarsDialog.setFinish(true);
                fiveStarsDialog.show();
            } else {
                super.onBackPressed();
            }

        }
    }

    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_setting) {
            Intent settingIntent = new Intent(this, SettingActivity.class);
            startActivity(settingIntent);
        } else if (id == R.id.nav_rate) {
            fiveStarsDialog.setFinish(false);
            fiveStarsDialog.show();
            // The menu path passes false to setFinish, while the back-button path passes true.
            AdmobController.adFullScreen(getResources().getString(R.string.app_id), getResources().getString(R.string.full_ads_unit_id), this, KEY_RATE, 2, 2);

        } else if (id == R.id.nav_share) {
            // The text names the app twice and ends with a store listing URL built from this app's
            // package name.
            String shareText = "Typing can be EASY and FUN with "+ getString(R.string.app_name) +" .Enjoy typing with "+ getString(R.string.app_name) +"\nNOW!\nhttps://play.google.com/store/apps/details?id="
                    + getApplicationContext().getPackageName();
            MethodUtils.shareApp(this, shareText);
            AdmobController.adFullScreen(getResources().getString(R.string.app_id), getResources().getString(R.string.full_ads_unit_id), this, KEY_SHARE, 2, 2);
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The settings screen returns no useful result code, so the enabled state is queried
        // again. If it is now enabled, the enable button is greyed and disabled and the select
        // button is activated. onResume follows and re-runs checkKeyboard.
        switch (requestCode) {
            case ENABLE_KEYBOARD:
                if (MethodUtils.enableKeyboard(MainActivity.this)) {
                    enableKeyboard.setBackgroundResource(R.drawable.background_button_enable_keyboard_grey);
                    enableKeyboard.setEnabled(false);
                    selectKeyboard.setBackgroundResource(R.drawable.background_button_enable_keyboard);
                    selectKeyboard.setEnabled(true);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == enableKeyboard) {
            // Opens the system input method list; onActivityResult handles the return.
            startActivityForResult(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), ENABLE_KEYBOARD);
        } else if (v == selectKeyboard) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showInputMethodPicker();
            // The system picker is not launched for a result. Whether a choice was made is found
            // by the polling runnable, not here.
            AdmobController.adFullScreen(getResources().getString(R.string.app_id), getResources().getString(R.string.full_ads_unit_id), this, KEY_SELECT_KEYBOARD, 2, 4);
        } else if (v == fabCreateTheme) {
            // Any page index other than 0 or 1 does nothing.
            if (POSITION_VIEWPAGER == 0) {
                Intent intent = new Intent(this, CustomThemeActivity.class);
                startActivity(intent);
            } else if (POSITION_VIEWPAGER == 1) {
                Intent intent = new Intent(this, CustomEmojiActivity.class);
                startActivity(intent);
            }
        } else if (v == fabCreateEmoji) {

        } else if (v == tvPolicy) {
            Uri uri = Uri.parse(getResources().getString(R.string.policy));
            Intent policyIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(policyIntent);
        }

    }

    /**
     * Drives the 3D flip of the floating button during swipes, and its icon and target editor when
     * a page settles.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The start angle is offset × 180. Offset 0.95 gives 171, and 171 + 18 > 180, so it
            // turns to 180. Offset 0.05 gives 9, and 9 < 19, so it turns back to 0. Offset 0.5
            // gives 90, so it turns to 108. Offset 0 (at rest) starts no animation.
            if (positionOffset != 0)
                if (((positionOffset * 180) + 18) > 180) {
                    startRotation(fabCreateTheme, ((positionOffset) * 180), 180);
                } else {
                    if ((positionOffset * 180) < 19) {
                        startRotation(fabCreateTheme, (positionOffset * 180), 0);
                    } else {
                        startRotation(fabCreateTheme, ((positionOffset) * 180), ((positionOffset * 180) + 18));
                    }
                }
        }

        @Override
        public void onPageSelected(int position) {
            // Sets the icon and the page index together, so that onClick opens the editor matching
            // what the button shows.
            if (position == 0) {
                POSITION_VIEWPAGER = 0;
                fabCreateTheme.setImageResource(R.drawable.keyboard);
            } else if (position == 1) {
                POSITION_VIEWPAGER = 1;
                fabCreateTheme.setImageResource(R.drawable.ic_add_emoji);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Handles three states. If the keyboard is not enabled, the panel shows with only "enable"
     * active. If it is enabled but not selected, the panel shows with only "select" active and
     * polling starts. If it is selected, the runnable runs at once.
     */
    private void checkKeyboard() {
        if (!MethodUtils.enableKeyboard(MainActivity.this)) {
            layoutEnableKeyboard.setVisibility(View.VISIBLE);
            enableKeyboard.setBackgroundResource(R.drawable.background_button_enable_keyboard);
            enableKeyboard.setEnabled(true);
            selectKeyboard.setBackgroundResource(R.drawable.background_button_enable_keyboard_grey);
            selectKeyboard.setEnabled(false);

            // Each state has its own set of three images. The second and third pop in through
            // animationI; the first appears with no animation.
            imgI1.setImageResource(R.drawable.n6);
            imgI2.setImageResource(R.drawable.my);
            imgI3.setImageResource(R.drawable.n3);
            animationI(imgI2);
            animationI(imgI3);
        } else {
            if (MethodUtils.checkKeyboardSelect(MainActivity.this)) {
                // The same step as when polling sees the keyboard selected, so that a keyboard
                // selected before the first start still gets the first-use defaults.
                runnableCheckKeyboard.run();
            } else {
                layoutEnableKeyboard.setVisibility(View.VISIBLE);
                // Polling starts only in the enabled-but-not-selected state. The runnable keeps
                // re-posting itself until selection is detected or onStop removes it.
                handlerCheckKeyboard.postDelayed(runnableCheckKeyboard, 100);
                enableKeyboard.setBackgroundResource(R.drawable.background_button_enable_keyboard_grey);
                enableKeyboard.setEnabled(false);
                selectKeyboard.setBackgroundResource(R.drawable.background_button_enable_keyboard);
                selectKeyboard.setEnabled(true);

                imgI1.setImageResource(R.drawable.n7);
                imgI2.setImageResource(R.drawable.mz);
                imgI3.setImageResource(R.drawable.n4);
                animationI(imgI2);
                animationI(imgI3);
            }
        }
    }

    /**
     * Shrinks the view to zero scale, then grows it back to full size over 500 ms.
     */
    private void animationI(ImageView imageView) {
        imageView.setScaleX(0);
        imageView.setScaleY(0);
        imageView.animate().scaleX(1f).scaleY(1f).setDuration(500).start();
    }

    /**
     * Polling step: checks whether this keyboard is the selected input method. Once it is, the
     * runnable hides the setup panel, stops polling, runs the first-use seeding when needed, and
     * fills the pager. Otherwise it schedules itself again 100 ms later.
     */
    private Runnable runnableCheckKeyboard = new Runnable() {
        @Override
        public void run() {
            if (MethodUtils.checkKeyboardSelect(MainActivity.this)) {
                layoutEnableKeyboard.setVisibility(View.GONE);
                // Drops any copy that is still queued, which matters when this runs directly from
                // checkKeyboard rather than from the handler.
                handlerCheckKeyboard.removeCallbacks(this);


                TinyDB tinyDB = new TinyDB(MainActivity.this);
                // The "fist_use" flag is set to true inside this branch, so the defaults below are
                // written only while it still reads false.
                isFistUse = tinyDB.getBoolean("fist_use");
                if (!isFistUse) {
                    // Theme index 0 is stored as current, next to six seeded ThemeCustom records
                    // with ids 1 to 6. The first two use drawable backgrounds; the other four use
                    // image paths under bg_theme.
                    tinyDB.putInt("current_theme", 0);
                    tinyDB.putBoolean("fist_use", true);

                    // save the default themes
                    ThemeCustom themeCustom1 = new ThemeCustom(1L, "White", 1, "", R.drawable.bg_style_default_1, R.drawable.backgound_button_default1,
                            Color.parseColor("#ffffff"), Color.parseColor("#434d4a"), true, "default1.png");
                    RealmController.getInstance().copyToRealm(themeCustom1);

                    ThemeCustom themeCustom2 = new ThemeCustom(2L, "Dark", 1, "", R.drawable.bg_style_default_2, R.drawable.backgound_button_type2,
                            Color.parseColor("#b5b9b8"), Color.parseColor("#d2d9d7"), true, "default2.png");
                    RealmController.getInstance().copyToRealm(themeCustom2);

                    ThemeCustom themeCustom3 = new ThemeCustom(3L,"Rain", 0, "bg_theme/default3.png", 0, R.drawable.backgound_button_type1,
                            Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), true, "default3.png");
                    RealmController.getInstance().copyToRealm(themeCustom3);

                    ThemeCustom themeCustom4 = new ThemeCustom(4L, "Universe", 0, "bg_theme/default4.png", 0, R.drawable.backgound_button_type4,
                            Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), true, "default4.png");
                    RealmController.getInstance().copyToRealm(themeCustom4);

                    ThemeCustom themeCustom5 = new ThemeCustom(5L, "Ink in Water", 0, "bg_theme/default5.png", 0, R.drawable.backgound_button_default5,
                            Color.parseColor("#ffffff"), Color.parseColor("#434d4a"), true, "default5.png");
                    RealmController.getInstance().copyToRealm(themeCustom5);

                    ThemeCustom themeCustom6 = new ThemeCustom(6L, "Butterfly", 0, "bg_theme/default6.png", 0, R.drawable.backgound_button_type3,
                            Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), true, "default6.png");
                    RealmController.getInstance().copyToRealm(themeCustom6);

                    // These keys are the ones SettingActivity reads: sound on at volume 0.5,
                    // vibration on at 50 ms, popup shown.
                    tinyDB.putBoolean("is_press_sound", true);
                    tinyDB.putBoolean("is_press_vibrate", true);
                    tinyDB.putFloat("volume_sound", 0.5f);
                    tinyDB.putLong("vibrate_ms", 50L);
                    tinyDB.putBoolean("is_show_popup", true);
                }
                // Runs on every pass that finds the keyboard selected, not only the first one.
                setupViewPager();
            } else {
                // Re-posting keeps the check going at 100 ms intervals, and onStop cancels it.
                handlerCheckKeyboard.postDelayed(this, 100);
            }
        }
    };

    /**
     * Turns the view from fvalue to tvalue degrees around its centre, using its current width and
     * height. Each call starts a new 1000 ms linear animation on the view.
     */
    private void startRotation(View view, float fvalue, float tvalue) {
        float xCenter = view.getWidth() / 2.0f;
        float yCenter = view.getHeight() / 2.0f;
        Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(fvalue, tvalue, xCenter, yCenter, 0f, true);
        rotate3dAnimation.setDuration(1000);
        // Keeps the view at the end angle once the animation finishes, so it does not snap back to
        // 0.
        rotate3dAnimation.setFillAfter(true);
        rotate3dAnimation.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotate3dAnimation);
    }
}
