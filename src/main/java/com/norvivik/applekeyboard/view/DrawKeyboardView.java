/*
 * Draws each key of an input-method keyboard itself in onDraw. Each key gets a background drawable
 * tinted with a multiply filter, then either an icon bitmap recolored through
 * MethodUtils.changeColorBitmap or a centered label, and the top letter row also gets small digit
 * hints. Setters store colors, drawable ids, bitmaps and the typeface in fields, and most call
 * invalidate so the next draw uses them. A local broadcast named "setup_popup" turns the key
 * preview popup on or off; the receiver is registered in the constructors and unregistered when
 * the view leaves its window.
 */
package com.norvivik.applekeyboard.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.norvivik.applekeyboard.utils.MethodUtils;

import java.util.List;

public class DrawKeyboardView extends KeyboardView {

    /**
     * Negative like the framework's special key codes; onLongPress sends it through the action
     * listener's onKey when the cancel key is held.
     */
    public final static int KEYCODE_OPTIONS = -100;
    Paint paint;
    Paint paint123;
    Paint paintButton;
    Paint paint2;
    Paint paintTextSpace;
    /**
     * Drawable resource ids passed to ContextCompat.getDrawable; onDraw loads bgShift for icon and
     * mode-change keys and bgKeyPress for all other labelled keys, so at least these two must be
     * set before the first draw.
     */
    private int bgShift;
    private int bgDelete;
    private int bgEmoji;
    private int bgMicro;
    private int bgABC;
    private int bgSpace;
    private int bgDot;
    private int bgEnter;
    private int bgKeyNormal;
    private int bgKeyPress;
    private int bgSpaceNormal;
    private int bgSpacePress;
    private int colorKey;
    private int colorTextSpace;
    /**
     * These stay null until setImageButton decodes them, so it must run before a draw reaches an
     * icon key.
     */
    private Bitmap bmDelete;
    private Bitmap bmEmoji;
    private int drawableEmoji;
    private Bitmap bmMicro;
    private int drawableMicro;
    private Bitmap bmEnter;
    private int drawableEnter;
    private Bitmap bmShift;
    private int drawableShift;
    private int drawableDelete;
    int hintTextSize;
    private int colorButton;
    private Typeface mTypeface;
    private int colorIcon;
    private int transIcon;
    private int colorBgButton;
    private int colorBgButtonDam;
    private int colorIconDam;
    /**
     * Density used to turn dp into pixels, rounded by adding 0.5 and truncating: at density 2.0,
     * 19dp becomes 38.5 and then 38 px. getContext works here because the superclass constructor
     * has already run when field initializers execute.
     */
    final float scale = getContext().getResources().getDisplayMetrics().density;
    private Context mContext;
    private onLongClick longClick;
    BroadcastReceiver setupPopUp = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent must carry this string extra.
            String text = intent.getStringExtra("setup_popup");
            // Only "on", in any letter case, enables the preview; every other value disables it.
            if (text.equalsIgnoreCase("on")) {
                setPreviewEnabled(true);
            } else {
                setPreviewEnabled(false);
            }
        }
    };

    public DrawKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Each constructor registers the receiver, and onDetachedFromWindow removes it, so each
        // attach-detach cycle stays balanced.
        LocalBroadcastManager.getInstance(context).registerReceiver(setupPopUp,
                new IntentFilter("setup_popup"));
        // Loaded once per view from the app's assets; setTypeface can replace it later.
        mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintButton = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTextSpace = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint123 = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public DrawKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LocalBroadcastManager.getInstance(context).registerReceiver(setupPopUp,
                new IntentFilter("setup_popup"));
        mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintButton = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTextSpace = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint123 = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * A view that is taken off its window, such as the keyboard's view when a new input view
     * replaces it, stops listening for "setup_popup".
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(setupPopUp);
    }

    //Interface OnLongClickDelete
    public void setOnLongClick(onLongClick longClick) {
        this.longClick = longClick;
    }

    @Override
    protected boolean onLongPress(Keyboard.Key popupKey) {
        // Only the first code of the key is checked. Returning true reports the long press as
        // handled, so the base class opens no popup keyboard for the cancel key; other keys keep
        // the default behaviour.
        if (popupKey.codes[0] == Keyboard.KEYCODE_CANCEL) {
            getOnKeyboardActionListener().onKey(KEYCODE_OPTIONS, null);
            return true;

        } else {
            return super.onLongPress(popupKey);
        }
    }

    //Set Background for delete, emoji, micro, ABC, space, dot
    public void setBackgroundButton(int button) {
        bgDelete = button;
        bgEmoji = button;
        bgMicro = button;
        bgABC = button;
        bgSpace = button;
        bgDot = button;
        invalidate();
    }

    //Set Background when shift , enter
    public void setBackgroundButtonBig(int button, int button2) {
        // Shift and enter get separate ids.
        bgShift = button;
        bgEnter = button2;
        invalidate();
    }

    /**
     * Overwrites every background field, including bgShift and bgEnter. Calling it after
     * setBackgroundButtonBig or setBackgroundSpace discards their values, so it should be called
     * first.
     */
    public void setBackgroundKey(int button, int key) {
        bgKeyNormal = button;
        bgKeyPress = key;
        bgSpaceNormal = button;
        bgSpacePress = key;
        bgDelete = button;
        bgEmoji = button;
        bgMicro = button;
        bgABC = button;
        bgSpace = button;
        bgDot = button;
        bgShift = button;
        bgEnter = button;
        invalidate();
    }

    //SetBitmap and Id drawable image
    public void setImageButton(int shift, int delete, int emoji, int micro, int enter) {
        // Each argument is a drawable resource id decoded into a bitmap now; only the shift id is
        // also kept in drawableShift.
        bmEnter = BitmapFactory.decodeResource(getResources(), enter);
        bmShift = BitmapFactory.decodeResource(getResources(), shift);
        bmDelete = BitmapFactory.decodeResource(getResources(), delete);
        bmEmoji = BitmapFactory.decodeResource(getResources(), emoji);
        bmMicro = BitmapFactory.decodeResource(getResources(), micro);

        drawableShift = shift;

        invalidate();
    }

    //Set text color of keys, buttons and space
    public void colorText(int color) {
        // One color for key, button and space text. setColorTextSpace can then override the space
        // color alone.
        colorKey = color;
        colorButton = color;
        colorTextSpace = color;
        invalidate();
    }

    /**
     * No invalidate here, so the new values appear only on the next redraw caused by something
     * else. The same holds for setColorTextSpace and setTransIcon.
     */
    public void setBackgroundSpace(int normal, int press) {
        bgSpaceNormal = normal;
        bgSpacePress = press;
    }

    public void setTypeface(Typeface mTypeface) {
        this.mTypeface = mTypeface;
        invalidate();
    }

    public void setColorTextSpace(int color) {
        colorTextSpace = color;
    }

    public void setColorIcon(int iconColor) {
        colorIcon = iconColor;
        invalidate();
    }

    public void setTransIcon(int trans) {
        transIcon = trans;
    }

    public void setColorBgButton(int color) {
        colorBgButton = color;
        invalidate();
    }

    public void setColorBgButtonDam(int color) {
        colorBgButtonDam = color;
        invalidate();
    }

    public void setColorIconDam(int color) {
        colorIconDam = color;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        //Component Normal
        paint.setTextAlign(Paint.Align.CENTER);
        // Hint digits use 10dp; at density 3.0 this gives 30.5, which truncates to 30 px.
        hintTextSize = (int) (HINT_TEXT_SIZE_DIP * scale + 0.5f);
        paint.setTextSize(hintTextSize);
        paint.setTypeface(mTypeface);
        paint.setColor(colorKey);

        //Component Keyboard
        paint2.setTextAlign(Paint.Align.CENTER);
        // Paints are reconfigured on every draw, so color or typeface changes made between draws
        // always take effect.
        paint2.setTextSize((int) (19 * scale + 0.5f));
        paint2.setTypeface(mTypeface);
        paint2.setColor(colorKey);

        //Component Icon Button
        paintButton.setTextAlign(Paint.Align.CENTER);
        paintButton.setTextSize((int) (19 * scale + 0.5f));
        paintButton.setTypeface(mTypeface);
        paintButton.setColor(colorKey);

        //Component (123)
        paint123.setTextAlign(Paint.Align.CENTER);
        paint123.setTextSize((int) (19 * scale + 0.5f));
        paint123.setTypeface(mTypeface);
        // The mode-change label uses the icon color rather than the key text color.
        paint123.setColor(colorIconDam);

        //Component Text Space
        paintTextSpace.setTextAlign(Paint.Align.CENTER);
        paintTextSpace.setTextSize((int) (19 * scale + 0.5f));
        paintTextSpace.setTypeface(mTypeface);
        paintTextSpace.setColor(colorTextSpace);

        //Draw Background and Icon
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {
            // A key with an icon takes this branch even if it also has a label.
            if (key.icon != null) {

                // A fresh drawable is fetched for every key on every draw, then tinted by
                // multiplying its pixels with colorBgButtonDam.
                Drawable npd = ContextCompat.getDrawable(mContext, bgShift);
                npd.setColorFilter(new PorterDuffColorFilter(colorBgButtonDam, PorterDuff.Mode.MULTIPLY));
                if (key.pressed) {
                    // A pressed key is inset by 5 px on the left and top and by 10 px on the right
                    // and bottom. For a key at x=0 with width 100, the bounds shrink from 0..100
                    // to 5..90, so it looks pushed in.
                    npd.setBounds(key.x + 5, key.y + 5, key.x + key.width - 10, key.y + key.height - 10);
                    npd.draw(canvas);
                } else {
                    npd.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    npd.draw(canvas);
                }
                //Draw Icon
                switch (key.codes[0]) {
                    case 10:
                        // The icon is recolored on every draw, then placed by fractions of the key
                        // size. For x=0, width 100 and height 90, the enter bitmap's top-left
                        // corner lands at (38.46, 30).
                        canvas.drawBitmap(MethodUtils.changeColorBitmap(bmEnter, colorIconDam), key.x + key.width / 2.6f, key.y + key.height / 3f, paint);
                        break;
                    case Keyboard.KEYCODE_SHIFT:
                        canvas.drawBitmap(MethodUtils.changeColorBitmap(bmShift, colorIconDam), key.x + key.width / 2.9f, key.y + key.height / 3.1f, paint);
                        break;
                    case Keyboard.KEYCODE_DELETE:
                        canvas.drawBitmap(MethodUtils.changeColorBitmap(bmDelete, colorIconDam), key.x + key.width / 3.6f, key.y + key.height / 3f, paint);
                        break;
                    case -111:
                        canvas.drawBitmap(MethodUtils.changeColorBitmap(bmMicro, colorIconDam), key.x + key.width / 3.4f, key.y + key.height / 3f, paint);
                        break;
                    case -10:
                        canvas.drawBitmap(MethodUtils.changeColorBitmap(bmEmoji, colorIconDam), key.x + key.width / 3.6f, key.y + key.height / 3f, paint);
                        break;
                }
            } else if (key.label != null) {
                //Draw Background and Label
                if (key.codes[0] == Keyboard.KEYCODE_MODE_CHANGE) {
                    Drawable npd = ContextCompat.getDrawable(mContext, bgShift);
                    npd.setColorFilter(new PorterDuffColorFilter(colorBgButtonDam, PorterDuff.Mode.MULTIPLY));
                    if (key.pressed) {
                        npd.setBounds(key.x + 5, key.y + 5, key.x + key.width - 10, key.y + key.height - 10);
                        npd.draw(canvas);
                    } else {
                        npd.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                        npd.draw(canvas);
                    }
                    // The label baseline sits at height/1.7, slightly above the letter keys'
                    // height/1.5. key.width / 2 is integer division, so odd widths round down.
                    canvas.drawText(key.label.toString(), key.x + key.width / 2, key.y + key.height / 1.7f, paint123);
                } else {
                    // Letter keys draw the pressed-state id as their only background and get their
                    // pressed look from the inset alone.
                    Drawable npd = ContextCompat.getDrawable(mContext, bgKeyPress);
                    npd.setColorFilter(new PorterDuffColorFilter(colorBgButton, PorterDuff.Mode.MULTIPLY));
                    if (key.pressed) {
                        npd.setBounds(key.x + 5, key.y + 5, key.x + key.width - 10, key.y + key.height - 10);
                        npd.draw(canvas);
                    } else {
                        npd.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                        npd.draw(canvas);
                    }
                    // For a key at y=0 with height 150, the label baseline is at y=100.
                    canvas.drawText(key.label.toString(), key.x + key.width / 2, key.y + key.height / 1.5f, paint2);

                    //Hint digits on the top letter row
                    if (key.codes[0] == 113) {
                        canvas.drawText("1", key.x + (key.width - key.width / 5), key.y + key.width / 3.3f, paint);
                    } else if (key.codes[0] == 119) {
                        canvas.drawText("2", key.x + (key.width - key.width / 5), key.y + key.width / 3.3f, paint);
                    } else if (key.codes[0] == 101) {
                        canvas.drawText("3", key.x + (key.width - key.width / 5), key.y + key.width / 3.3f, paint);
                    } else if (key.codes[0] == 114) {
                        canvas.drawText("4", key.x + (key.width - key.width / 5), key.y + key.width / 3.3f, paint);
                    } else if (key.codes[0] == 116) {
                        canvas.drawText("5", key.x + (key.width - key.width / 5), key.y + key.width / 3.3f, paint);
                    } else if (key.codes[0] == 121) {
                        canvas.drawText("6", key.x + (key.width - key.width / 5), key.y + key.width / 3.3f, paint);
                    } else if (key.codes[0] == 117) {
                        canvas.drawText("7", key.x + (key.width - key.width / 5), key.y + key.width / 3.3f, paint);
                    } else if (key.codes[0] == 105) {
                        canvas.drawText("8", key.x + (key.width - key.width / 5), key.y + key.width / 3.3f, paint);
                    } else if (key.codes[0] == 111) {
                        canvas.drawText("9", key.x + (key.width - key.width / 5), key.y + key.width / 3.3f, paint);
                    }
                }
            }
        }
    }


    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Callback stored by setOnLongClick, with a single method for a long press on delete.
     */
    public interface onLongClick {
        void onLongClickDelete();
    }

    /**
     * The size in dp for the hint digits, converted to pixels with scale in onDraw.
     */
    private static final float HINT_TEXT_SIZE_DIP = 10.0f;
    public static final int KEYCODE_LANGUAGE_SWITCH = -101;
    public static final int KEYCODE_EMOJI_8 = -1306;
}
