package com.norvivik.applekeyboard.realm;

import android.content.Context;

import com.norvivik.applekeyboard.model.EmojiHistory;
import com.norvivik.applekeyboard.model.ThemeCustom;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * The app's store of themes and recent emoji, on the default Realm.
 */
public class RealmController {

    private static RealmController instance;
    private final Realm realm;

    public RealmController(Realm realm) {
        this.realm = realm;
    }

    /**
     * Opens the default Realm of the app and makes a controller on it, the one getInstance returns.
     */
    public static RealmController with(Context context) {
        Realm.init(context);
        instance = new RealmController(Realm.getDefaultInstance());
        return instance;
    }

    /**
     * The controller made by the last call of with.
     */
    public static RealmController getInstance() {
        return instance;
    }

    public Realm getRealm() {
        return realm;
    }

    /**
     * Stores a theme after the ones already stored.
     */
    public void copyToRealm(ThemeCustom themeCustom) {
        realm.beginTransaction();
        realm.copyToRealm(themeCustom);
        realm.commitTransaction();
    }

    /**
     * All themes, in the order they were stored.
     */
    public RealmResults<ThemeCustom> getAllTheme() {
        return realm.where(ThemeCustom.class).findAll();
    }

    /**
     * All recent emoji, oldest first.
     */
    public RealmResults<EmojiHistory> getAllEmoji() {
        return realm.where(EmojiHistory.class).findAll();
    }

    /**
     * Removes a recent emoji.
     */
    public void deleteEmoji(EmojiHistory emojiHistory) {
        realm.beginTransaction();
        emojiHistory.deleteFromRealm();
        realm.commitTransaction();
    }

    /**
     * Stores a recent emoji.
     */
    public void copyEmojiTo(EmojiHistory emojiHistory) {
        realm.beginTransaction();
        realm.copyToRealm(emojiHistory);
        realm.commitTransaction();
    }
}
