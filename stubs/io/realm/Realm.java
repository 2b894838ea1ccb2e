// Stand-in for Realm's Java API (io.realm.Realm), used because the real library's native core loads on Android only.
package io.realm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * A store of RealmObjects kept in memory and written to one file in the app's files folder on each
 * commit, so the objects outlast the process.
 */
public class Realm {

    private static File defaultFile;
    private static Realm defaultInstance;

    private final File file;
    final ArrayList<RealmObject> objects;

    /**
     * Loads the objects from file when it exists.
     */
    @SuppressWarnings("unchecked")
    private Realm(File file) {
        this.file = file;
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                objects = (ArrayList<RealmObject>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            for (RealmObject object : objects) {
                object.realm = this;
            }
        } else {
            objects = new ArrayList<>();
        }
    }

    /**
     * Points the default instance at "default.realm" in the context's files folder.
     */
    public static void init(Context context) {
        defaultFile = new File(context.getFilesDir(), "default.realm");
    }

    /**
     * Returns the shared instance of the file set by init, opening it the first time.
     */
    public static Realm getDefaultInstance() {
        if (defaultInstance == null || !defaultInstance.file.equals(defaultFile)) {
            defaultInstance = new Realm(defaultFile);
        }
        return defaultInstance;
    }

    /**
     * Starts a write; changes are kept in memory until commitTransaction.
     */
    public void beginTransaction() {
    }

    /**
     * Writes every object to the file.
     */
    public void commitTransaction() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(objects);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds the object to this store and returns it.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        object.realm = this;
        objects.add(object);
        return object;
    }

    /**
     * Starts a query over the stored objects of the given class.
     */
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }
}
