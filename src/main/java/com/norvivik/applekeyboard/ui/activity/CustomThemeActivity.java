/*
 * Lets the user design a keyboard theme against a live preview and store it. Fragments shown in
 * the ViewPager send their choices as broadcasts. Four receivers, registered for the life of the
 * activity, write the choices into shared fields (background drawable or picture, button shape,
 * button colour, text colour) and repaint the DrawKeyboardView preview at once. Saving captures
 * the preview area as a PNG, writes the picture background when there is one, stores a ThemeCustom
 * record through RealmController and marks the last stored theme as current. The field defaults
 * below form the preview and the saved theme until a broadcast changes them.
 */
package com.norvivik.applekeyboard.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvivik.applekeyboard.R;
import com.norvivik.applekeyboard.adapter.VPCustomThemeAdapter;
import com.norvivik.applekeyboard.adsmob.AdmobController;
import com.norvivik.applekeyboard.common.Common;
import com.norvivik.applekeyboard.model.ThemeCustom;
import com.norvivik.applekeyboard.realm.RealmController;
import com.norvivik.applekeyboard.utils.MethodUtils;
import com.norvivik.applekeyboard.utils.TinyDB;
import com.norvivik.applekeyboard.view.DrawKeyboardView;

import io.realm.RealmResults;

import java.io.IOException;
import java.util.Calendar;

import jp.wasabeef.blurry.Blurry;

public class CustomThemeActivity extends AppCompatActivity implements View.OnClickListener {

    private BroadCastGetBackground broadCastGetBackground;
    private IntentFilter filterBackground;
    private BroadCastGetButton broadCastGetButton;
    private IntentFilter filterButton;
    private IntentFilter filterText;
    private BroadCastGetText broadCastGetText;
    private IntentFilter filterBlur;
    private BroadCastBlur broadCastBlur;
    private int typeBackground = 1;
    private String pathBackgournd = "";
    private int drawableBackground = R.drawable.bg_style_1;
    private int typeBgButton = R.drawable.backgound_button_type1;
    /**
     * Button and text colours both start as opaque white.
     */
    private int colorBgButton = Color.parseColor("#ffffff");
    private int transBgButton = 255;
    private int textColor = Color.parseColor("#ffffff");

    private ImageView imgBack;
    private TextView tvSave;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private VPCustomThemeAdapter customThemeAdapter;
    private LinearLayout layoutKeyBoard;
    private ImageView imgBackground;
    private View viewUpKeyBoard;
    private ImageView imgSetting, imgHide;
    private Keyboard keyboard;
    private RelativeLayout layoutGetBitmap;
    private DrawKeyboardView keyboardView;
    private RelativeLayout.LayoutParams paramsViewUpKb, paramsBg;

    private String KEY_BACKCUSTOMTHEME = "KEY_BACKCUSTOMTHEME";
    private String KEY_PAG_CUSTOMTHEME = "KEY_PAG_CUSTOMTHEME";


    /**
     * Creates the receivers and their filters; onCreate registers them after this returns.
     */
    private void init(){

        broadCastGetBackground = new BroadCastGetBackground();
        filterBackground = new IntentFilter("broadcast_send_background");

        broadCastGetButton = new BroadCastGetButton();
        filterButton = new IntentFilter("broadcast_send_button");

        broadCastGetText = new BroadCastGetText();
        filterText = new IntentFilter("broadcast_send_text");

        broadCastBlur = new BroadCastBlur();
        filterBlur = new IntentFilter("broadcast_send_blur");

        imgBack = (ImageView) findViewById(R.id.imgBack);
        tvSave = (TextView) findViewById(R.id.tvSave);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps up to three pages on each side of the current one alive, so the fragments are not
        // torn down while swiping between tabs.
        viewPager.setOffscreenPageLimit(3);
        customThemeAdapter = new VPCustomThemeAdapter(getSupportFragmentManager());
        viewPager.setAdapter(customThemeAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // setOnPageChangeListener replaces any earlier listener. The ad call sits in
        // onPageScrollStateChanged, which fires on every state change of a swipe, not once per
        // page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                AdmobController.adFullScreen(getResources().getString(R.string.app_id),
                        getResources().getString(R.string.full_ads_unit_id), CustomThemeActivity.this,
                        KEY_PAG_CUSTOMTHEME, 2,7);

            }
        });

        imgBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        layoutKeyBoard = (LinearLayout) findViewById(R.id.layoutKeyBoard);
        imgBackground = (ImageView) findViewById(R.id.imgBackground);
        viewUpKeyBoard = findViewById(R.id.viewUpKeyBoard);
        imgSetting = (ImageView) findViewById(R.id.imgSetting);
        imgHide = (ImageView) findViewById(R.id.imgHide);
        layoutGetBitmap = (RelativeLayout) findViewById(R.id.layoutGetBitMap);
        paramsViewUpKb = (RelativeLayout.LayoutParams) viewUpKeyBoard.getLayoutParams();
        paramsBg = (RelativeLayout.LayoutParams) imgBackground.getLayoutParams();
        keyboardView = (DrawKeyboardView) findViewById(R.id.keyboard);
        // The keyboard is built from the qwerty layout only so the preview has keys to draw.
        keyboard = new Keyboard(this, R.xml.qwerty);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setImageButton(R.drawable.shift_white, R.drawable.delete_white,
                R.drawable.emoji_white, R.drawable.microphone_white, R.drawable.enter_white);

        // Paints the preview with the default field values.
        setupKeyTheme();

        // Posted so it runs after layout, when layoutKeyBoard has its real height; before that
        // getHeight returns 0. The overlay and the background image are then sized to screen width
        // by keyboard height.
        layoutKeyBoard.post(new Runnable() {
            @Override
            public void run() {
                paramsViewUpKb.width = getResources().getDisplayMetrics().widthPixels;
                paramsViewUpKb.height = layoutKeyBoard.getHeight();
                viewUpKeyBoard.setLayoutParams(paramsViewUpKb);

                paramsBg.width = getResources().getDisplayMetrics().widthPixels;
                paramsBg.height = layoutKeyBoard.getHeight();
                imgBackground.setLayoutParams(paramsBg);
            }
        });
    }

    private void setupKeyTheme(){

        // A built-in style is set as the view's background; a picture set with setImageBitmap
        // draws above it, which is why the style branch of BroadCastGetBackground clears the
        // image.
        imgBackground.setBackgroundResource(drawableBackground);
        keyboardView.setBackgroundKey(typeBgButton, typeBgButton);
        keyboardView.colorText(textColor);
        keyboardView.setColorIcon(textColor);

        // Each colour goes to the plain setter and to its Dam counterpart, as the receivers do
        // too.
        keyboardView.setColorBgButton(colorBgButton);
        keyboardView.setColorBgButtonDam(colorBgButton);
        keyboardView.setColorIconDam(textColor);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_theme);

        init();
        // Setting a listener makes the overlay clickable, so it consumes touches that land on it
        // instead of passing them to views beneath.
        viewUpKeyBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Registered once for the activity's life, so that a picture chosen in the gallery, which
        // arrives before onResume, is received; onDestroy unregisters them.
        registerReceiver(broadCastGetBackground, filterBackground);
        registerReceiver(broadCastGetButton, filterButton);
        registerReceiver(broadCastGetText, filterText);
        registerReceiver(broadCastBlur, filterBlur);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadCastGetBackground);
        unregisterReceiver(broadCastGetButton);
        unregisterReceiver(broadCastGetText);
        unregisterReceiver(broadCastBlur);
    }

    /**
     * originalBG is the last gallery picture as loaded; bitmapBg is what saveTheme writes: that
     * picture, a blurred copy of it, or null when a built-in style is chosen.
     */
    private Bitmap originalBG;
    private Bitmap bitmapBg = null;

    @Override
    public void onClick(View v) {
        if (v == imgBack){
            finish();
            AdmobController.adFullScreen(getResources().getString(R.string.app_id),
                    getResources().getString(R.string.full_ads_unit_id), CustomThemeActivity.this,
                    KEY_BACKCUSTOMTHEME, 2,3);
        }else if (v == tvSave){
            // Disabled at once so a quick second tap cannot store the theme twice.
            tvSave.setEnabled(false);
            saveTheme();
            finish();
            RealmResults<ThemeCustom> list = RealmController.getInstance().getAllTheme();
            TinyDB tinyDB = new TinyDB(this);
            // Marks the last entry of the query result as the current theme; with five stored
            // themes that is index 4.
            tinyDB.putInt("current_theme", list.size()-1);

            AdmobController.adFullScreen(getResources().getString(R.string.app_id),
                    getResources().getString(R.string.full_ads_unit_id), CustomThemeActivity.this,
                    KEY_BACKCUSTOMTHEME, 2,3);
        }
    }

    private void saveTheme(){

        // The preview file is named after the current time in milliseconds.
        String namePreview = Calendar.getInstance().getTimeInMillis() + ".png";
        layoutGetBitmap.setDrawingCacheEnabled(true);
        Bitmap bitmap = layoutGetBitmap.getDrawingCache();
        MethodUtils.saveImagePreview(this, bitmap, namePreview);
        // Disabling the drawing cache discards it, so the captured bitmap must be written before
        // this line.
        layoutGetBitmap.setDrawingCacheEnabled(false);

        // A picture background is stored as type 0 with the saved file name and no drawable; a
        // style as type 1 with an empty name and the drawable id.
        if (bitmapBg != null){

            String nameFile = Calendar.getInstance().getTimeInMillis() + ".png";
            MethodUtils.saveImage(this, bitmapBg, nameFile);

            ThemeCustom themeCustom = new ThemeCustom(Calendar.getInstance().getTimeInMillis(), "Custom Theme", 0,
                    nameFile, 0, typeBgButton, colorBgButton, textColor, false, namePreview);
            RealmController.getInstance().copyToRealm(themeCustom);
        }
        else {

            ThemeCustom themeCustom = new ThemeCustom(Calendar.getInstance().getTimeInMillis(), "Custom Theme", 1,
                    "", drawableBackground, typeBgButton, colorBgButton, textColor, false, namePreview);
            RealmController.getInstance().copyToRealm(themeCustom);
        }
    }

    class BroadCastGetBackground extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Position 0 means a gallery picture sent as a URI string; 1 to bgStyle.length pick
            // bgStyle[position - 1], so 3 selects bgStyle[2]; any other position is ignored. A
            // missing position extra counts as 0.
            int position = intent.getIntExtra("position_background", 0);
            if (position == 0){
                typeBackground = 0;
                String sUri = intent.getStringExtra("uri_image");
                if (sUri == null) {
                    return;
                }
                Uri uri = Uri.parse(sUri);
                try {
                    // If reading the picture fails, the shown background and bitmapBg stay as they
                    // were.
                    originalBG = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    bitmapBg = originalBG;
                    imgBackground.setImageBitmap(originalBG);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else if (position > 0 && position <= Common.bgStyle.length) {
                // Cleared so saveTheme stores the style, and the picture is removed so the style
                // background shows.
                bitmapBg = null;
                typeBackground = 1;
                drawableBackground = Common.bgStyle[position - 1];
                imgBackground.setImageBitmap(null);
                imgBackground.setBackgroundResource(drawableBackground);
            }
        }
    }

    class BroadCastGetButton extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type_send_button");
            if ("type_bg_button".equals(type)){
                int position = intent.getIntExtra("position_button", 0);
                // Out-of-range positions, such as one equal to bgButton.length, are dropped
                // without changing the preview.
                if (position < 0 || position >= Common.bgButton.length) {
                    return;
                }
                typeBgButton = Common.bgButton[position];
                keyboardView.setBackgroundKey(typeBgButton, typeBgButton);
            }
            else if ("type_color_button".equals(type)){
                // A missing colour extra gives -1, which as an ARGB int is opaque white.
                colorBgButton = intent.getIntExtra("color_button", -1);
                keyboardView.setColorBgButton(colorBgButton);
                keyboardView.setColorBgButtonDam(colorBgButton);
            }
        }
    }

    class BroadCastGetText extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // As with the button colour, a missing extra gives -1, opaque white.
            textColor = intent.getIntExtra("color_text", -1);
            keyboardView.colorText(textColor);
            keyboardView.setColorIcon(textColor);
            keyboardView.setColorIconDam(textColor);
            // The setting and hide icons are decoded again on each change and tinted with the new
            // text colour.
            Bitmap bmSetting = BitmapFactory.decodeResource(getResources(), R.drawable.ic_setting);
            imgSetting.setImageBitmap(MethodUtils.changeColorBitmap(bmSetting, textColor));
            Bitmap bmHide = BitmapFactory.decodeResource(getResources(), R.drawable.ic_hide);
            imgHide.setImageBitmap(MethodUtils.changeColorBitmap(bmHide, textColor));

        }
    }

    class BroadCastBlur extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isBlur = intent.getBooleanExtra("is_blur", false);
            if (isBlur){
                // No picture to blur: a style, or a picture that could not be opened.
                if (bitmapBg == null) {
                    return;
                }
                // Blurry draws a blurred version of bitmapBg into the view; the view's drawing
                // cache is then read back so saveTheme stores the blurred image.
                Blurry.with(CustomThemeActivity.this).from(bitmapBg).into(imgBackground);
                imgBackground.setDrawingCacheEnabled(true);
                Bitmap b = imgBackground.getDrawingCache();
                // A copy, since the view reuses its drawing cache on later redraws.
                bitmapBg = b.copy(b.getConfig(), false);
            }else {
                // Turning blur off restores the unblurred picture as both the shown and the saved
                // background.
                imgBackground.setImageBitmap(originalBG);
                bitmapBg = originalBG;
            }

        }
    }
}
