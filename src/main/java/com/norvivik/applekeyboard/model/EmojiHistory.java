package com.norvivik.applekeyboard.model;

import io.realm.RealmObject;

/**
 * A recently typed emoji: its name and the asset path of its picture.
 */
public class EmojiHistory extends RealmObject {

    private long id;
    private String name;
    private String path;

    /**
     * Empty entry, as Realm needs.
     */
    public EmojiHistory() {
    }

    public EmojiHistory(long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
