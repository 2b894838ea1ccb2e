/*
 * Declares a getter and a setter for each of eleven theme properties, so callers read and write
 * every value through the realmGet$ and realmSet$ methods of any implementing object.
 */
package io.realm;

public interface ThemeCustomRealmProxyInterface {
    /**
     * Each realmGet$ method pairs with the realmSet$ method of the same suffix and shares its
     * type, here long for id.
     */
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public int realmGet$drawableBackground();
    public void realmSet$drawableBackground(int value);
    public String realmGet$pathBackgournd();
    public void realmSet$pathBackgournd(String value);
    public int realmGet$colorBgButton();
    public void realmSet$colorBgButton(int value);
    public int realmGet$textColor();
    public void realmSet$textColor(int value);
    public int realmGet$typeBackground();
    public void realmSet$typeBackground(int value);
    public boolean realmGet$isDefault();
    public void realmSet$isDefault(boolean value);
    public int realmGet$typeBgButton();
    public void realmSet$typeBgButton(int value);
    public int realmGet$transBgButton();
    public void realmSet$transBgButton(int value);
    public String realmGet$preview();
    public void realmSet$preview(String value);
}
