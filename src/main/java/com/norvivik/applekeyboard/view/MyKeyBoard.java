/*
 * Runs a themed soft keyboard as an input method service, with letter and symbol layouts, an emoji
 * panel of paged and custom image emojis, and a voice-input overlay. onCreateInputView builds the
 * views and applies the stored theme and settings. onShowInputRequested reapplies them on each
 * later show once a layout exists. Each key goes through onPress (sound, vibration, preview popup,
 * long-press and repeat-delete timers), then onKey (commit text or switch layout), then onRelease
 * (cancel timers, re-check capitals). The shared flags isCap, isSymbols and isSymbolsShift choose
 * which of four layout XMLs the setXml methods load, and each load replaces the keyboard field
 * that onPress searches.
 */
package com.norvivik.applekeyboard.view;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvivik.applekeyboard.R;
import com.norvivik.applekeyboard.adapter.EmojiCustomAdapter;
import com.norvivik.applekeyboard.adapter.EmojiPagerAdapter;
import com.norvivik.applekeyboard.adapter.TabEmojiAdapter;
import com.norvivik.applekeyboard.model.EmojiHistory;
import com.norvivik.applekeyboard.model.ThemeCustom;
import com.norvivik.applekeyboard.realm.RealmController;
import com.norvivik.applekeyboard.ui.activity.CustomEmojiActivity;
import com.norvivik.applekeyboard.ui.activity.MainActivity;
import com.norvivik.applekeyboard.utils.MethodUtils;
import com.norvivik.applekeyboard.utils.TinyDB;

import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Receives key callbacks from kv, tab clicks from the emoji tab strip, page changes from the emoji
 * pager, and clicks from both emoji adapters, all on the same instance.
 */
public class MyKeyBoard extends InputMethodService implements KeyboardView.OnKeyboardActionListener
        , TabEmojiAdapter.onClickTab, ViewPager.OnPageChangeListener, EmojiPagerAdapter.clickEmoji, EmojiCustomAdapter.onClickEmojiCustom {
    /**
     * layoutKeyboard is the root view that onCreateInputView inflates and returns to the
     * framework; every other view here is looked up inside it.
     */
    private RelativeLayout layoutKeyboard, layoutGetBitMap;
    private LayoutInflater layoutInflater;
    /**
     * Key preview bubble; its content view holds textPreView, and it is shown over kv in onPress
     * and dismissed after a delay by runnablePopup.
     */
    private PopupWindow popupWindow;
    private View view;
    private TextView tvBack;
    private TextView textPreView;
    private RecyclerView rcvTab, rcvCustomEmoji;
    private ViewPager viewPagerEmoji;
    private TabEmojiAdapter tabEmojiAdapter;
    /**
     * layoutGetHeight holds the key area; its measured height sizes the background image and the
     * record overlay, and hiding it is how the emoji panel and record overlay take its place.
     */
    private LinearLayout layoutEmoji, layoutViewpager, layoutGetHeight;
    private ImageView imgBackground, imgDelete, imgEmoji, imgCustomEmoji, imgSetting, imgHide;
    /**
     * Kept so the background image can be resized once the key area has a measured height.
     */
    private RelativeLayout.LayoutParams paramsBg;
    private LinearLayout.LayoutParams paramsViewPager;

    private TinyDB tinyDB;
    private EmojiPagerAdapter emojiPagerAdapter;

    //Record
    private RelativeLayout layoutRecord, layoutIconRecord;
    /**
     * Resized like paramsBg so the record overlay covers the key area exactly.
     */
    private RelativeLayout.LayoutParams paramsLayoutRecord;
    private ImageView imgAnimationRecord;

    /**
     * kv draws the keys and sends key events to this class once setOnKeyboardActionListener(this)
     * has run.
     */
    private DrawKeyboardView kv;
    /**
     * The current layout, replaced by a new instance on every setXml call. onPress scans its keys,
     * and it stays null until the first layout is set, which is what onShowInputRequested checks
     * before restyling.
     */
    private Keyboard keyboard;
    /**
     * True while letters are capitalised; it is set by the auto-capital checks, toggled by shift,
     * and cleared after one letter by setKey.
     */
    private boolean isCap = false;
    /**
     * True while a symbol layout is shown; while set, shift switches symbol pages instead of
     * toggling capitals, and auto-capitals are skipped.
     */
    private boolean isSymbols = false;
    /**
     * Which of the two symbol pages is shown; it is reset to false on every mode change, so
     * entering symbols always starts on the first page.
     */
    private boolean isSymbolsShift = false;
    /**
     * Index into listTheme read from TinyDB; it must be a valid position in the Realm theme list,
     * or listTheme.get fails.
     */
    private int currentTheme;
    private RealmResults<ThemeCustom> listTheme;
    /**
     * runnablePopup is posted here 100 ms after a key is released; onPress removes it before
     * showing the bubble again, so a pending dismiss from the previous key cannot close the new
     * preview.
     */
    private Handler handlerPopup = new Handler();
    private Runnable runnablePopup = new Runnable() {
        @Override
        public void run() {
            popupWindow.dismiss();
        }
    };

    /**
     * Set by runnableLongPress 500 ms after a key press and cleared in onRelease; the default
     * branch of onKey passes it to resultCode to pick the alternate character.
     */
    private boolean isLongPress = false;
    private int codeLongPress = 0;
    private Handler handlerLongPress = new Handler();
    /**
     * Fires 500 ms after a character key is pressed and switches the preview to the long-press
     * character; for example, holding w (119) shows 2 (50). Keys outside the resultCode table keep
     * their own character.
     */
    private Runnable runnableLongPress = new Runnable() {
        @Override
        public void run() {
            isLongPress = true;
            textPreView.setText(Character.toString((char) resultCode(codeLongPress, isLongPress)));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public View onCreateInputView() {
        // Set before the adapter is created so update gets a non-null, empty list; the real list
        // is loaded further down.
        listEmojiCustom = new ArrayList<>();

        tinyDB = new TinyDB(getApplicationContext());
        // Inflated with no parent; the framework attaches the returned root as the input view.
        layoutKeyboard = (RelativeLayout) getLayoutInflater().inflate(R.layout.keyboard, null);
        kv = (DrawKeyboardView) layoutKeyboard.findViewById(R.id.keyboard);
        layoutGetHeight = (LinearLayout) layoutKeyboard.findViewById(R.id.layoutKeyBoard);
        imgSetting = (ImageView) layoutKeyboard.findViewById(R.id.imgSetting);
        imgHide = (ImageView) layoutKeyboard.findViewById(R.id.imgHide);
        imgBackground = (ImageView) layoutKeyboard.findViewById(R.id.imgBackground);
        paramsBg = (RelativeLayout.LayoutParams) imgBackground.getLayoutParams();
        layoutGetBitMap = (RelativeLayout) layoutKeyboard.findViewById(R.id.layoutGetBitMap);
        // The popup content is inflated apart from the keyboard layout because it lives in its own
        // PopupWindow, sized to wrap its content.
        layoutInflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        //PopUpWindow


        view = layoutInflater.inflate(R.layout.popup_window, null);
        popupWindow = new PopupWindow(view);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        textPreView = (TextView) view.findViewById(R.id.textPreView);
        layoutEmoji = (LinearLayout) layoutKeyboard.findViewById(R.id.layoutEmoji);
        layoutViewpager = (LinearLayout) layoutKeyboard.findViewById(R.id.layoutViewPager);
        paramsViewPager = (LinearLayout.LayoutParams) layoutViewpager.getLayoutParams();
        tvBack = (TextView) layoutKeyboard.findViewById(R.id.tvBack);
        rcvTab = (RecyclerView) layoutKeyboard.findViewById(R.id.rcvTab);
        // Horizontal strip of emoji category tabs; a tab click reaches onClickTab, which moves the
        // pager, and a page change reaches onPageSelected, which highlights the tab.
        rcvTab.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
        tabEmojiAdapter = new TabEmojiAdapter(getApplicationContext(), this);
        rcvTab.setAdapter(tabEmojiAdapter);
        viewPagerEmoji = (ViewPager) layoutKeyboard.findViewById(R.id.viewPagerEmoji);
        emojiPagerAdapter = new EmojiPagerAdapter(getApplicationContext());
        viewPagerEmoji.setAdapter(emojiPagerAdapter);
        viewPagerEmoji.addOnPageChangeListener(this);
        // Emoji taps in the pager come back through onClickEmoji.
        emojiPagerAdapter.setClickEmoji(this);
        imgDelete = (ImageView) layoutKeyboard.findViewById(R.id.imgDelete);
        imgEmoji = (ImageView) layoutKeyboard.findViewById(R.id.imgEmoji);
        imgCustomEmoji = (ImageView) layoutKeyboard.findViewById(R.id.imgCustomEmoji);
        rcvCustomEmoji = (RecyclerView) layoutKeyboard.findViewById(R.id.rcvCustomEmoji);
        emojiCustomAdapter = new EmojiCustomAdapter(getApplicationContext(), this);
        // Custom emoji images are laid out five per row; taps come back through
        // onClickItemEmojiCustom.
        rcvCustomEmoji.setLayoutManager(new GridLayoutManager(getApplicationContext(), 5));
        rcvCustomEmoji.setAdapter(emojiCustomAdapter);
        emojiCustomAdapter.update(listEmojiCustom);

        // Leaves the emoji panel and shows the keys again.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutEmoji.setVisibility(View.GONE);
                layoutGetHeight.setVisibility(View.VISIBLE);
            }
        });


        // A single tap removes the current selection by committing an empty string over it, or,
        // with no selection, deletes one character before the cursor.
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputConnection ic = getCurrentInputConnection();
                if (ic.getSelectedText(InputConnection.GET_TEXT_WITH_STYLES) != null) {
                    ic.commitText("", 1);
                } else {
                    kv.setPreviewEnabled(false);
                    ic.deleteSurroundingText(1, 0);
                }
            }
        });

        // ACTION_DOWN starts the repeating delete after 500 ms. ACTION_UP, or ACTION_CANCEL when the
        // touch is taken away, stops it and re-checks auto-capitalisation. Returning false lets the
        // view go on handling the touch, so the click listener still runs.
        imgDelete.setOnTouchListener(new View.OnTouchListener() {
            // Set only by ACTION_DOWN on this view, so an UP or CANCEL without a matching DOWN
            // does not stop the repeat or change the layout.
            private boolean isDeletePressed = false;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    isDeletePressed = true;
                    handlerDelete.postDelayed(runnableDelete, 500);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (isDeletePressed) {
                        handlerDelete.removeCallbacks(runnableDelete);
                        isLongClickDelete = false;
                        isDeletePressed = false;
                        InputConnection ic = getCurrentInputConnection();
                        // Capitals are switched on when the two characters before the cursor are
                        // empty (start of the field) or exactly ". "; for example, "ok. " ends in
                        // ". " and gives the capital layout, while "ok" gives lowercase.
                        if (ic.getTextBeforeCursor(2, InputConnection.GET_TEXT_WITH_STYLES) != null) {
                            String txt = ic.getTextBeforeCursor(2, InputConnection.GET_TEXT_WITH_STYLES).toString();
                            if (txt.equals(". ") || txt.equals("")) {
                                isCap = true;
                                setXmlQwertyUp();
                            } else {
                                isCap = false;
                                setXmlQwerty();
                            }
                        }
                    }

                }

                return false;
            }
        });
        // The keyboard runs in a service, which has no activity task of its own, so the settings
        // screen needs FLAG_ACTIVITY_NEW_TASK to start.
        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // Hides the keyboard window and asks the framework to hide the input method.
        imgHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideWindow();
                requestHideSelf(0);
            }
        });
        // Shows the paged emoji set with its tab strip and marks this button as selected; the
        // custom button clears its own highlight.
        imgEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgEmoji.setBackgroundColor(getResources().getColor(R.color.color_background_emoji_customemoji));
                imgCustomEmoji.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                viewPagerEmoji.setVisibility(View.VISIBLE);
                rcvTab.setVisibility(View.VISIBLE);
                rcvCustomEmoji.setVisibility(View.GONE);

            }
        });

        // The reverse of imgEmoji: shows the custom image grid and hides the pager and tabs.
        imgCustomEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgEmoji.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                imgCustomEmoji.setBackgroundColor(getResources().getColor(R.color.color_background_emoji_customemoji));
                viewPagerEmoji.setVisibility(View.GONE);
                rcvTab.setVisibility(View.GONE);
                rcvCustomEmoji.setVisibility(View.VISIBLE);
            }
        });

        //Record Custom
        layoutRecord = (RelativeLayout) layoutKeyboard.findViewById(R.id.layoutRecord);
        layoutIconRecord = (RelativeLayout) layoutKeyboard.findViewById(R.id.layoutIconRecord);
        imgAnimationRecord = (ImageView) layoutKeyboard.findViewById(R.id.animationRecord);
        // Kept so the record overlay can be resized to the key area once that area has been
        // measured.
        paramsLayoutRecord = (RelativeLayout.LayoutParams) layoutRecord.getLayoutParams();


        // The panel state on start: keys visible, emoji panel hidden, and the standard emoji set
        // selected inside it.
        layoutEmoji.setVisibility(View.GONE);
        layoutGetHeight.setVisibility(View.VISIBLE);
        imgEmoji.setBackgroundColor(getResources().getColor(R.color.color_background_emoji_customemoji));
        imgCustomEmoji.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        viewPagerEmoji.setVisibility(View.VISIBLE);
        rcvTab.setVisibility(View.VISIBLE);
        rcvCustomEmoji.setVisibility(View.GONE);
        // Reloads the custom images so the grid shows any added since the list was created.
        listEmojiCustom = MethodUtils.getAllEmoji(getApplicationContext());
        emojiCustomAdapter.update(listEmojiCustom);

        // Views have no height until they have been laid out, so these three resizes run 100 ms
        // later. The background takes the screen width and the key area height.
        layoutGetHeight.postDelayed(new Runnable() {
            @Override
            public void run() {
                paramsBg.width = getResources().getDisplayMetrics().widthPixels;
                paramsBg.height = layoutGetHeight.getHeight();
                imgBackground.setLayoutParams(paramsBg);
            }
        }, 100);

        // The emoji pager takes the keyboard view's height, so opening the emoji panel keeps the
        // window the same size.
        kv.postDelayed(new Runnable() {
            @Override
            public void run() {
                paramsViewPager.width = getResources().getDisplayMetrics().widthPixels;
                paramsViewPager.height = kv.getHeight();
                layoutViewpager.setLayoutParams(paramsViewPager);
            }
        }, 100);

        // The record overlay is given the same size as the key area it replaces while listening.
        layoutGetHeight.postDelayed(new Runnable() {
            @Override
            public void run() {
                paramsLayoutRecord.width = getResources().getDisplayMetrics().widthPixels;
                paramsLayoutRecord.height = layoutGetHeight.getHeight();
                layoutRecord.setLayoutParams(paramsLayoutRecord);
            }
        }, 100);

        isSymbols = false;
        // The starting layout follows the text before the cursor using the same rule as the delete
        // key. With no input connection it starts capitalised. In each branch that sets a layout,
        // the key listener is set after the layout.
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            if (ic.getTextBeforeCursor(2, InputConnection.GET_TEXT_WITH_STYLES) != null) {
                String txt = ic.getTextBeforeCursor(2, InputConnection.GET_TEXT_WITH_STYLES).toString();
                if (txt.equals("") || txt.equals(". ")) {
                    isCap = true;
                    setXmlQwertyUp();
                    kv.setOnKeyboardActionListener(this);
                } else {
                    isCap = false;
                    setXmlQwerty();
                    kv.setOnKeyboardActionListener(this);
                }
            }
        } else {
            isCap = true;
            setXmlQwertyUp();
            kv.setOnKeyboardActionListener(this);
        }

        currentTheme = tinyDB.getInt("current_theme");
        // Themes come from Realm in stored order, and the TinyDB index selects one.
        listTheme = RealmController.with(getApplicationContext()).getAllTheme();
        ThemeCustom themeCustom = listTheme.get(currentTheme);
        // The old image is cleared first, so switching to a drawable-type theme does not leave the
        // previous picture drawn over the new background.
        imgBackground.setImageBitmap(null);
        // Background type 0 is a bitmap: built-in themes load it from assets, and others decode it
        // from a file named by the theme under the external cache folder. Any other type uses a
        // drawable resource as the view background.
        if (themeCustom.getTypeBackground() == 0) {
            if (themeCustom.isDefault()) {
                Bitmap bitmap = MethodUtils.getImageFromAssetsFile(getApplicationContext(), themeCustom.getPathBackgournd());
                imgBackground.setImageBitmap(bitmap);

            } else {
                String pathBackground = getExternalCacheDir().getAbsolutePath() + getResources().getString(R.string.nameFolder) + "/" + themeCustom.getPathBackgournd();
                Bitmap bitmap = BitmapFactory.decodeFile(pathBackground);
                imgBackground.setImageBitmap(bitmap);
            }
        } else {
            imgBackground.setBackgroundResource(themeCustom.getDrawableBackground());
        }
        // The settings and hide icons are decoded fresh and recoloured to the theme's text colour
        // so they match the key labels.
        Bitmap bmSetting = BitmapFactory.decodeResource(getResources(), R.drawable.ic_setting);
        imgSetting.setImageBitmap(MethodUtils.changeColorBitmap(bmSetting, themeCustom.getTextColor()));
        Bitmap bmHide = BitmapFactory.decodeResource(getResources(), R.drawable.ic_hide);
        imgHide.setImageBitmap(MethodUtils.changeColorBitmap(bmHide, themeCustom.getTextColor()));

        // Both arguments of setBackgroundKey receive the same theme value.
        kv.setBackgroundKey(themeCustom.getTypeBgButton(), themeCustom.getTypeBgButton());
        kv.colorText(themeCustom.getTextColor());
        kv.setColorIcon(themeCustom.getTextColor());
        kv.setColorBgButton(themeCustom.getColorBgButton());

        // The theme with id 1 uses fixed colours for the Dam buttons and icons; every other theme
        // reuses its normal button and text colours.
        if (themeCustom.getId() == 1) {
            kv.setColorBgButtonDam(Color.parseColor("#acb5be"));
            kv.setColorIconDam(Color.parseColor("#ffffff"));
        } else {
            kv.setColorBgButtonDam(themeCustom.getColorBgButton());
            kv.setColorIconDam(themeCustom.getTextColor());
        }
        // Settings are cached in fields so each key press reads them without a TinyDB lookup; a
        // missing vibrate time defaults to 0 ms.
        isShowPopup = tinyDB.getBoolean("is_show_popup");
        isSound = tinyDB.getBoolean("is_press_sound");
        isVibrate = tinyDB.getBoolean("is_press_vibrate");
        volume = tinyDB.getFloat("volume_sound");
        millis = tinyDB.getLong("vibrate_ms", 0);

        return layoutKeyboard;
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();

    }

    /**
     * Runs each time the input view is about to be shown. Once a layout exists, it repeats the
     * layout choice, theme, custom emoji list and panel reset from onCreateInputView, so changes
     * made in the settings screen since the last show take effect. The sound and vibrate settings
     * are refreshed even before the first layout.
     */
    @Override
    public boolean onShowInputRequested(int flags, boolean configChange) {
        // A local TinyDB is used, so this works even before onCreateInputView has set the field.
        TinyDB tinyDB = new TinyDB(getApplicationContext());
        if (keyboard != null) {
            isSymbols = false;

            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                if (ic.getTextBeforeCursor(2, InputConnection.GET_TEXT_WITH_STYLES) != null) {
                    String txt = ic.getTextBeforeCursor(2, InputConnection.GET_TEXT_WITH_STYLES).toString();
                    if (txt.equals("") || txt.equals(". ")) {
                        isCap = true;
                        setXmlQwertyUp();
                        kv.setOnKeyboardActionListener(this);
                    } else {
                        isCap = false;
                        setXmlQwerty();
                        kv.setOnKeyboardActionListener(this);
                    }
                }
            } else {
                isCap = true;
                setXmlQwertyUp();
                kv.setOnKeyboardActionListener(this);
            }

            currentTheme = tinyDB.getInt("current_theme");
            listTheme = RealmController.with(getApplicationContext()).getAllTheme();
            ThemeCustom themeCustom = listTheme.get(currentTheme);
            imgBackground.setImageBitmap(null);
            if (themeCustom.getTypeBackground() == 0) {
                if (themeCustom.isDefault()) {
                    Bitmap bitmap = MethodUtils.getImageFromAssetsFile(getApplicationContext(), themeCustom.getPathBackgournd());
                    imgBackground.setImageBitmap(bitmap);

                } else {
                    String pathBackground = getExternalCacheDir().getAbsolutePath() + getResources().getString(R.string.nameFolder) + "/" + themeCustom.getPathBackgournd();

                    Bitmap bitmap = BitmapFactory.decodeFile(pathBackground);
                    imgBackground.setImageBitmap(bitmap);
                }
            } else {
                imgBackground.setBackgroundResource(themeCustom.getDrawableBackground());
            }
            Bitmap bmSetting = BitmapFactory.decodeResource(getResources(), R.drawable.ic_setting);
            imgSetting.setImageBitmap(MethodUtils.changeColorBitmap(bmSetting, themeCustom.getTextColor()));
            Bitmap bmHide = BitmapFactory.decodeResource(getResources(), R.drawable.ic_hide);
            imgHide.setImageBitmap(MethodUtils.changeColorBitmap(bmHide, themeCustom.getTextColor()));
            kv.setBackgroundKey(themeCustom.getTypeBgButton(), themeCustom.getTypeBgButton());
            kv.colorText(themeCustom.getTextColor());
            kv.setColorIcon(themeCustom.getTextColor());
            kv.setColorBgButton(themeCustom.getColorBgButton());
            if (themeCustom.getId() == 1) {
                kv.setColorBgButtonDam(Color.parseColor("#acb5be"));
                kv.setColorIconDam(Color.parseColor("#ffffff"));
            } else {
                kv.setColorBgButtonDam(themeCustom.getColorBgButton());
                kv.setColorIconDam(themeCustom.getTextColor());
            }

            listEmojiCustom = MethodUtils.getAllEmoji(getApplicationContext());
            emojiCustomAdapter.update(listEmojiCustom);

            // Each show starts on the keys, with the emoji panel and the record overlay hidden.
            layoutGetHeight.setVisibility(View.VISIBLE);
            layoutEmoji.setVisibility(View.GONE);
            layoutRecord.setVisibility(View.GONE);
        }
        isShowPopup = tinyDB.getBoolean("is_show_popup");
        isSound = tinyDB.getBoolean("is_press_sound");
        isVibrate = tinyDB.getBoolean("is_press_vibrate");
        volume = tinyDB.getFloat("volume_sound");
        millis = tinyDB.getLong("vibrate_ms", 0);
        return super.onShowInputRequested(flags, configChange);
    }

    /**
     * Shared by the delete key on the keyboard (onPress and onRelease) and the emoji panel's
     * delete button (touch listener), which post and remove the same runnableDelete.
     */
    private Handler handlerDelete = new Handler();
    private boolean isLongClickDelete = false;

    /**
     * Deletes one character, or the selection, and then reposts itself every 100 ms until removed.
     * Holding for 1.5 s gives one delete at 500 ms and then one every 100 ms. isLongClickDelete
     * tells onKey(KEYCODE_DELETE) to skip its own single delete.
     */
    private Runnable runnableDelete = new Runnable() {
        @Override
        public void run() {
            // Set on the first repeat so the single delete that onKey would run on release is
            // skipped.
            if (!isLongClickDelete) {
                isLongClickDelete = true;
            }
            InputConnection ic = getCurrentInputConnection();
            if (ic.getSelectedText(InputConnection.GET_TEXT_WITH_STYLES) != null) {
                ic.commitText("", 1);
            } else {
                kv.setPreviewEnabled(false);
                ic.deleteSurroundingText(1, 0);
            }
            // Reposts itself, so the repeat continues until a release or cancel path removes the
            // callback.
            handlerDelete.postDelayed(this, 100);
        }
    };

    /**
     * Read from TinyDB on each show; when false the preview text is still updated but the bubble
     * is not displayed.
     */
    private boolean isShowPopup;

    /**
     * Gives feedback, then handles the key by code. Delete starts the repeat timer after 500 ms.
     * Shift, the record key (-111), the emoji key (-10), 10, 32 and mode change only turn off the
     * built-in preview. Any other key shows this class's own preview bubble and starts the
     * long-press timer.
     */
    @Override
    public void onPress(int primaryCode) {
        checkSoundVibrate();
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            handlerDelete.postDelayed(runnableDelete, 500);
        } else if (primaryCode == Keyboard.KEYCODE_SHIFT || primaryCode == -111 || primaryCode == 10 || primaryCode == -10 || primaryCode == 32 || primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
            kv.setPreviewEnabled(false);
        } else {
            kv.setPreviewEnabled(false);
            // Finds the pressed key by its first code in the current layout, so the bubble can be
            // placed over it.
            List<Keyboard.Key> keys = keyboard.getKeys();
            for (Keyboard.Key key : keys) {

                if (key.codes[0] != primaryCode) continue;

                // A bubble still open from the previous key is closed, and its pending dismiss is
                // cancelled so it cannot close the new one.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    handlerPopup.removeCallbacks(runnablePopup);
                }
                if (isShowPopup) {
                    // The bubble is centred on the key by subtracting half of 45 dp from the key's
                    // centre. For example, key.x 100 and width 60 at density 2 (45 dp is 90 px)
                    // give x = 100 + 30 - 45 = 85, at the key's top y.
                    popupWindow.showAtLocation(kv, Gravity.NO_GRAVITY, key.x + key.width / 2 - MethodUtils.dpToPx(getApplicationContext(), 45) / 2, key.y);
                }
                char code = (char) primaryCode;
                textPreView.setText(Character.toString(code));
                handlerLongPress.postDelayed(runnableLongPress, 500);
                codeLongPress = primaryCode;
            }

        }

    }

    /**
     * Schedules the bubble's dismissal, cancels any delete repeat and long-press timer, then
     * re-checks for capitals. Shift, mode change and 10 skip the check, and so does symbol mode.
     * This path only ever turns capitals on; returning to lowercase after a letter is done by
     * setKey in onKey.
     */
    @Override
    public void onRelease(int primaryCode) {
        if (popupWindow.isShowing()) {
            handlerPopup.postDelayed(runnablePopup, 100);
        }
        if (handlerDelete != null) {
            handlerDelete.removeCallbacks(runnableDelete);
            isLongClickDelete = false;
        }
        if (handlerLongPress != null) {
            isLongPress = false;
            handlerLongPress.removeCallbacks(runnableLongPress);
        }
        InputConnection ic = getCurrentInputConnection();

        // For example, typing "." and then a space leaves ". " before the cursor, so the next
        // letter starts capitalised.
        if (ic.getTextBeforeCursor(2, InputConnection.GET_TEXT_WITH_STYLES) != null) {
            if (primaryCode != Keyboard.KEYCODE_SHIFT && primaryCode != Keyboard.KEYCODE_MODE_CHANGE && !isSymbols && primaryCode != 10) {
                String txt = ic.getTextBeforeCursor(2, InputConnection.GET_TEXT_WITH_STYLES).toString();
                if (txt.equals(". ") || txt.equals("")) {
                    isCap = true;
                    setXmlQwertyUp();
                }
            }
        }
    }

    /**
     * Acts on a completed key. Layout keys switch among the four layouts through the shared flags.
     * Delete, 10, the record key and the emoji key have their own cases. Every other code is
     * committed as a character.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {


        InputConnection ic = getCurrentInputConnection();

        switch (primaryCode) {
            case -111://Record SpeakText
                // Starts recognition, shows the listening overlay in place of the keys, and
                // restarts the pulse. The listener is removed before cancelling, so the cancel
                // callback does not start a second animation loop.
                openVoice();
                layoutRecord.setVisibility(View.VISIBLE);
                imgAnimationRecord.animate().setListener(null).cancel();
                animationRecord();
                layoutGetHeight.setVisibility(View.GONE);

                break;
            // Swaps the key area for the emoji panel; tvBack swaps it back.
            case -10:
                layoutGetHeight.setVisibility(View.GONE);
                layoutEmoji.setVisibility(View.VISIBLE);
                break;
            // In symbol mode shift flips between the two symbol pages; otherwise it toggles
            // capitals and loads the matching letter layout.
            case Keyboard.KEYCODE_SHIFT:
                if (isSymbols) {
                    isSymbolsShift = !isSymbolsShift;
                    if (isSymbolsShift) {
                        setXmlSymbols_Shift();
                    } else {
                        setXmlSymbols();
                    }
                } else {
                    isCap = !isCap;
                    if (isCap) {
                        setXmlQwertyUp();
                    } else {
                        setXmlQwerty();
                    }
                }
                break;
            // Leaving symbols returns to the letter layout that matches isCap, so capitals chosen
            // before entering symbols are kept.
            case Keyboard.KEYCODE_MODE_CHANGE:
                isSymbols = !isSymbols;
                isSymbolsShift = false;
                if (isSymbols) {
                    setXmlSymbols();
                } else if (isCap) {
                    setXmlQwertyUp();
                } else {
                    setXmlQwerty();
                }
                break;
            case Keyboard.KEYCODE_DELETE:
                if (!isLongClickDelete) {
                    if (ic.getSelectedText(InputConnection.GET_TEXT_WITH_STYLES) != null) {
                        ic.commitText("", 1);
                    } else {
                        kv.setPreviewEnabled(false);
                        ic.deleteSurroundingText(1, 0);
                    }
                }
                break;
            // 10 goes out as an Enter key down/up pair rather than committed text, so the target
            // field handles Enter itself.
            case 10:
                sendKey(10);

                break;
            default:
                // The cast to char keeps only the low 16 bits of the code. For example, with
                // capitals on, 97 becomes 'A', and setKey then switches back to lowercase.
                char code = (char) resultCode(primaryCode, isLongPress);

                if (Character.isLetter(code) && isCap) {
                    code = Character.toUpperCase(code);
                }
                ic.commitText(String.valueOf(code), 1);
                setKey(primaryCode);
                break;
        }
    }

    // On long press, the top letter row (q..p) yields the digits 1..0
    private int resultCode(int primaryCode, boolean isLongPress) {
        // Codes outside the table, or any code when isLongPress is false, come back unchanged.
        int result = primaryCode;
        if (isLongPress) {
            switch (primaryCode) {
                case 113:
                    result = 49;
                    break;
                case 119:
                    result = 50;
                    break;
                case 101:
                    result = 51;
                    break;
                case 114:
                    result = 52;
                    break;
                case 116:
                    result = 53;
                    break;
                case 121:
                    result = 54;
                    break;
                case 117:
                    result = 55;
                    break;
                case 105:
                    result = 56;
                    break;
                case 111:
                    result = 57;
                    break;
                case 112:
                    result = 48;
                    break;
            }

        }
        return result;
    }


    /**
     * Makes capitals last for one key: after any non-shift key in letter mode while capitals are
     * on, the lowercase layout is loaded.
     */
    public void setKey(int codes) {
        // The shift key is excluded so that pressing shift does not cancel itself.
        if (isCap && !isSymbols && codes != Keyboard.KEYCODE_SHIFT) {
            isCap = false;
            setXmlQwerty();
        }
    }

    /**
     * Loads the lowercase letter layout and sets the five icon drawables kv draws on special keys.
     * The layout's shifted state mirrors isCap, and invalidateAllKeys redraws every key with the
     * new icons.
     */
    public void setXmlQwerty() {
        keyboard = new Keyboard(this, R.xml.qwerty);
        kv.setKeyboard(keyboard);
        keyboard.setShifted(isCap);
        kv.setImageButton(R.drawable.shift_white_default, R.drawable.delete_white, R.drawable.emoji_white, R.drawable.microphone_white, R.drawable.enter_white);
        kv.invalidateAllKeys();

    }

    /**
     * The same as setXmlQwerty but with the capital layout and a different first icon, so the
     * first icon shows whether capitals are on.
     */
    public void setXmlQwertyUp() {
        keyboard = new Keyboard(this, R.xml.qwerty_up);
        kv.setKeyboard(keyboard);
        keyboard.setShifted(isCap);
        kv.setImageButton(R.drawable.shift_white, R.drawable.delete_white, R.drawable.emoji_white, R.drawable.microphone_white, R.drawable.enter_white);
        kv.invalidateAllKeys();
    }

    /**
     * The symbol layouts do not call setShifted, and their first icon distinguishes page one
     * (symbol1) from page two (symbol2).
     */
    public void setXmlSymbols() {
        keyboard = new Keyboard(this, R.xml.symbols);
        kv.setKeyboard(keyboard);
        kv.setImageButton(R.drawable.symbol1, R.drawable.delete_white, R.drawable.emoji_white, R.drawable.microphone_white, R.drawable.enter_white);
        kv.invalidateAllKeys();
    }

    public void setXmlSymbols_Shift() {
        keyboard = new Keyboard(this, R.xml.symbols_shift);
        kv.setKeyboard(keyboard);
        kv.setImageButton(R.drawable.symbol2, R.drawable.delete_white, R.drawable.emoji_white, R.drawable.microphone_white, R.drawable.enter_white);
        kv.invalidateAllKeys();
    }

    @Override
    public void onText(CharSequence charSequence) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }


    //    Sound and Vibrate
    private boolean isSound, isVibrate;
    private float volume;
    private long millis;

    /**
     * Uses the settings cached on the last show, with the stored volume and vibration time.
     */
    private void checkSoundVibrate() {

        if (isSound) {
            MethodUtils.playSoundClick(getApplicationContext(), volume);
        }

        if (isVibrate) {
            MethodUtils.vibrateClick(getApplicationContext(), millis);
        }

    }

    /**
     * Moves the pager to the tapped tab; onPageSelected then updates the tab highlight.
     */
    @Override
    public void onClickTab(int position) {
        viewPagerEmoji.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float v, int i1) {

    }

    /**
     * Keeps the tab strip in step with swipes by highlighting the page's tab and scrolling it into
     * view. Page 0's adapter is refreshed 500 ms after that page is selected.
     */
    @Override
    public void onPageSelected(int position) {
        tabEmojiAdapter.setSelected(position);
        rcvTab.scrollToPosition(position);
        if (position == 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiPagerAdapter.notifyDataSetChanged();
                }
            }, 500);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Turns an image file name into text: the part between the first "_" and ".png" is read as one
     * or two hex code points. For example, "e_1f600.png" gives "1f600", 0x1f600, committed as one
     * character of two chars. A name without ".png" makes substring throw, and a non-hex part
     * makes Integer.decode throw.
     */
    @Override
    public void onClickEmoji(int mode, String name, String path) {
        String code = name.substring(name.indexOf("_") + 1, name.indexOf(".png"));
        InputConnection ic = getCurrentInputConnection();
        String value, value2;
        // Two code points are split at the next "_" and committed one after the other.
        if (code.contains("_")) {

            value = code.substring(0, code.indexOf("_"));
            value2 = code.substring(code.indexOf("_") + 1, code.length());
            int firstCodePoint = Integer.decode("0x" + value);
            ic.commitText(getEmojiByUnicode(firstCodePoint), 1);
            int secondCodePoint = Integer.decode("0x" + value2);
            ic.commitText(getEmojiByUnicode(secondCodePoint), 1);

        } else {
            int codePoint = Integer.decode("0x" + code);
            ic.commitText(getEmojiByUnicode(codePoint), 1);
        }
        // Only mode 1 records the emoji in the history.
        if (mode == 1) {
            saveToHistory(name, path);
        }


    }

    /**
     * Keeps one history row per emoji name: rows with the same name are deleted, then a new row
     * stamped with the current time is stored. The reloaded list is handed to the pager adapter.
     */
    private void saveToHistory(String name, String path) {
        RealmResults<EmojiHistory> list = RealmController.with(getApplicationContext()).getAllEmoji();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals(name)) {
                RealmController.getInstance().deleteEmoji(list.get(i));
            }
        }
        EmojiHistory emojiHistory = new EmojiHistory(Calendar.getInstance().getTimeInMillis(), name, path);
        RealmController.getInstance().copyEmojiTo(emojiHistory);
        list = RealmController.with(getApplicationContext()).getAllEmoji();
        emojiPagerAdapter.setListHistory(list);
    }

    /**
     * Character.toChars gives two chars for code points above 0xFFFF and throws for values that
     * are not valid code points.
     */
    private String getEmojiByUnicode(int unicode) {
        return new String(Character.toChars(unicode));
    }

    private ArrayList<String> listEmojiCustom;
    private EmojiCustomAdapter emojiCustomAdapter;

    /**
     * Position 0 opens CustomEmojiActivity instead of sending an image; every other position sends
     * its image file to the app being typed in.
     */
    @Override
    public void onClickItemEmojiCustom(int position, String pathimg) {
        if (position == 0) {
            Intent intent = new Intent(MyKeyBoard.this, CustomEmojiActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            passImage(pathimg);

        }

    }

    /**
     * 10 becomes an Enter key event, and the digits '0' to '9' become KEYCODE_0 to KEYCODE_9; for
     * example, '7' (55) gives 55 - 48 + KEYCODE_0. Any other code is committed as a character. In
     * this file it is only called with 10.
     */
    private void sendKey(int keyCode) {
        switch (keyCode) {
            case 10:
                keyDownUp(KeyEvent.KEYCODE_ENTER);
                break;
            default:
                if (keyCode >= '0' && keyCode <= '9') {
                    keyDownUp(keyCode - '0' + KeyEvent.KEYCODE_0);
                } else {
                    getCurrentInputConnection().commitText(String.valueOf((char) keyCode), 1);
                }
                break;
        }
    }

    /**
     * Sends a down and then an up event for the key, which together read as one key press.
     */
    private void keyDownUp(int keyEventCode) {
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
    }

    /**
     * Shares the image with the focused app. If no intent can be built, or no activity accepts it,
     * a centred toast is shown and the file path is committed as text instead.
     */
    public void passImage(String image) {
        if (createIntent(getApplicationContext(), getCurrentInputBinding(), image) != null) {
            Intent intent = createIntent(getApplicationContext(), getCurrentInputBinding(), image);
            try {
                getApplicationContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.share_image_fail), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 10);
                InputConnection ic = getCurrentInputConnection();

                ic.commitText("" + image, 1);
                toast.show();
                e.printStackTrace();
            }
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.share_image_fail), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 10);
            InputConnection ic = getCurrentInputConnection();

            ic.commitText("" + image, 1);
            toast.show();
        }
    }

    public Intent createIntent(Context context, InputBinding binding, String pathimg) {
        Intent intent = null;
        String[] packages =
                context.getPackageManager().getPackagesForUid(binding.getUid());
        if (packages != null) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("image/*");
            intent.setPackage(packages[0]);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pathimg)));

        }
        return intent;
    }

    //    SpeakText
    private void openVoice() {
        Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());

        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, android.R.id.message);

        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);

        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());

        // Each press makes its own recognizer, destroyed once it has given a result or an error.
        SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(this);

        RecognitionListener listener = new RecognitionListener() {

            @Override
            public void onResults(Bundle results) {

                // Only the first result is used, committed with a trailing space so the next word
                // is separated.
                ArrayList result = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                InputConnection inputConnection = getCurrentInputConnection();
                inputConnection.commitText(result.get(0).toString() + " ", 1);
                layoutRecord.setVisibility(View.GONE);
                recognizer.destroy();
            }

            @Override
            public void onReadyForSpeech(Bundle params) {

            }

            @Override
            public void onBeginningOfSpeech() {

            }

            @Override
            public void onRmsChanged(float rmsdB) {

            }

            @Override
            public void onBufferReceived(byte[] buffer) {

            }

            // The overlay is hidden as soon as speech ends, before results arrive, and the keys
            // are shown again.
            @Override
            public void onEndOfSpeech() {
                layoutRecord.setVisibility(View.GONE);
                layoutGetHeight.setVisibility(View.VISIBLE);
            }

            // On any error the keys come back and this recognizer is released.
            @Override
            public void onError(int error) {
                layoutRecord.setVisibility(View.GONE);
                layoutGetHeight.setVisibility(View.VISIBLE);
                recognizer.destroy();
            }

            @Override
            public void onPartialResults(Bundle partialResults) {

            }

            @Override
            public void onEvent(int eventType, Bundle params) {

            }
        };

        recognizer.setRecognitionListener(listener);
        recognizer.startListening(speechRecognizerIntent);
    }

    /**
     * Pulses the record icon: it is reset to full size and opacity, then grown to 3x while fading
     * out over 1000 ms after a 200 ms delay, about 1.2 s per cycle. The end and cancel callbacks
     * both start it again, so it loops until its listener is removed, as onKey does before
     * restarting it.
     */
    private void animationRecord() {
        imgAnimationRecord.clearAnimation();
        imgAnimationRecord.setAlpha(1.0f);
        imgAnimationRecord.setScaleX(1.0f);
        imgAnimationRecord.setScaleY(1.0f);

        imgAnimationRecord.animate()
                .scaleX(3.0f)
                .scaleY(3.0f)
                .alpha(0)
                .setStartDelay(200)
                .setDuration(1000)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animationRecord();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        animationRecord();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .start();
    }
}
