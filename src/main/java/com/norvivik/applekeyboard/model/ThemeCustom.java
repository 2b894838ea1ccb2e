/*
 * Keeps a theme's settings in plain fields that only the realmGet$ and realmSet$ pairs read or
 * write. The public constructor fills the fields through the setters, and the named getters read
 * through the getters, so these pairs are the one path to every field. Here each setter only
 * assigns and each getter only returns, with no checks on ranges or null.
 */
package com.norvivik.applekeyboard.model;

import io.realm.RealmObject;
import io.realm.ThemeCustomRealmProxyInterface;

/**
 * A keyboard theme: background, key shape and colours, and the name of its preview image. The
 * getters read through the realmGet$ accessors, as Realm's generated code does.
 */
public class ThemeCustom extends RealmObject implements ThemeCustomRealmProxyInterface {

    /**
     * Stored as given; nothing here checks that it is unique among stored themes.
     */
    private long id;
    private String name;
    private int typeBackground;
    /**
     * Image file path, read only when typeBackground is 0.
     */
    private String pathBackgournd;
    /**
     * Drawable resource, read only when typeBackground is 1.
     */
    private int drawableBackground;
    private int typeBgButton;
    private int colorBgButton;
    /**
     * The constructor takes no value for this field, so it stays 0 unless realmSet$transBgButton
     * is called. No named getter returns it.
     */
    private int transBgButton;
    private int textColor;
    /**
     * Passed in through the constructor and returned by isDefault.
     */
    private boolean isDefault;
    /**
     * Name of the theme's preview image.
     */
    private String preview;

    /**
     * Empty theme, as Realm needs.
     */
    public ThemeCustom() {
    }

    /**
     * typeBackground 0 draws the image at pathBackgournd, 1 the drawable drawableBackground;
     * typeBgButton is the key shape drawable.
     */
    public ThemeCustom(long id, String name, int typeBackground, String pathBackgournd, int drawableBackground, int typeBgButton, int colorBgButton, int textColor, boolean isDefault, String preview) {
        // Each field is set through its realmSet$ method rather than by direct assignment, the
        // same path the getters read through.
        realmSet$id(id);
        realmSet$name(name);
        realmSet$typeBackground(typeBackground);
        realmSet$pathBackgournd(pathBackgournd);
        realmSet$drawableBackground(drawableBackground);
        realmSet$typeBgButton(typeBgButton);
        realmSet$colorBgButton(colorBgButton);
        realmSet$textColor(textColor);
        realmSet$isDefault(isDefault);
        realmSet$preview(preview);
    }

    public long getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public int getTypeBackground() {
        return realmGet$typeBackground();
    }

    /**
     * Named without the get prefix, unlike the other getters; it reads through realmGet$isDefault.
     */
    public boolean isDefault() {
        return realmGet$isDefault();
    }

    /**
     * Meaningful only when getTypeBackground returns 0.
     */
    public String getPathBackgournd() {
        return realmGet$pathBackgournd();
    }

    /**
     * Meaningful only when getTypeBackground returns 1.
     */
    public int getDrawableBackground() {
        return realmGet$drawableBackground();
    }

    public int getTypeBgButton() {
        return realmGet$typeBgButton();
    }

    public int getColorBgButton() {
        return realmGet$colorBgButton();
    }

    public int getTextColor() {
        return realmGet$textColor();
    }

    public String getPreview() {
        return realmGet$preview();
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(long value) {
        id = value;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String value) {
        name = value;
    }

    @Override
    public int realmGet$typeBackground() {
        return typeBackground;
    }

    @Override
    public void realmSet$typeBackground(int value) {
        typeBackground = value;
    }

    @Override
    public String realmGet$pathBackgournd() {
        return pathBackgournd;
    }

    @Override
    public void realmSet$pathBackgournd(String value) {
        pathBackgournd = value;
    }

    @Override
    public int realmGet$drawableBackground() {
        return drawableBackground;
    }

    @Override
    public void realmSet$drawableBackground(int value) {
        drawableBackground = value;
    }

    @Override
    public int realmGet$typeBgButton() {
        return typeBgButton;
    }

    @Override
    public void realmSet$typeBgButton(int value) {
        typeBgButton = value;
    }

    @Override
    public int realmGet$colorBgButton() {
        return colorBgButton;
    }

    @Override
    public void realmSet$colorBgButton(int value) {
        colorBgButton = value;
    }

    /**
     * This pair is the only way to read or change transBgButton.
     */
    @Override
    public int realmGet$transBgButton() {
        return transBgButton;
    }

    @Override
    public void realmSet$transBgButton(int value) {
        transBgButton = value;
    }

    @Override
    public int realmGet$textColor() {
        return textColor;
    }

    @Override
    public void realmSet$textColor(int value) {
        textColor = value;
    }

    @Override
    public boolean realmGet$isDefault() {
        return isDefault;
    }

    @Override
    public void realmSet$isDefault(boolean value) {
        isDefault = value;
    }

    @Override
    public String realmGet$preview() {
        return preview;
    }

    @Override
    public void realmSet$preview(String value) {
        preview = value;
    }
}
