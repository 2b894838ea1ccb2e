package com.norvivik.applekeyboard.common;

import com.norvivik.applekeyboard.R;

/**
 * Fixed lists that the theme editor and the emoji maker index by position.
 */
public class Common {

    /**
     * Emoji maker categories: each is a folder under custom_emoji/ in the assets, and the first is
     * the base shape that every emoji starts from.
     */
    public static final String[] keySticker = {"Shape", "Eyes", "Mouth", "Accessory"};

    /**
     * Titles shown for the categories of keySticker, in the same order.
     */
    public static final String[] sticker = {"Face", "Eyes", "Mouth", "Accessory"};

    /**
     * Tab icons for the categories of keySticker, in the same order.
     */
    public static final int[] tabSticker = {R.drawable.tab_shape, R.drawable.tab_eyes,
            R.drawable.tab_mouth, R.drawable.tab_accessory};

    /**
     * Theme editor background styles; the background broadcast sends position i + 1 for item i.
     */
    public static final int[] bgStyle = {R.drawable.bg_style_1, R.drawable.bg_style_2,
            R.drawable.bg_style_3, R.drawable.bg_style_4, R.drawable.bg_style_5, R.drawable.bg_style_6};

    /**
     * Theme editor key shapes; the button broadcast sends the position in this list.
     */
    public static final int[] bgButton = {R.drawable.backgound_button_default1, R.drawable.backgound_button_type1,
            R.drawable.backgound_button_type2, R.drawable.backgound_button_type3,
            R.drawable.backgound_button_type4, R.drawable.backgound_button_default5};
}
