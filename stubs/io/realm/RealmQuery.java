// Stand-in for Realm's Java API (io.realm.RealmQuery), used because the real library's native core loads on Android only.
package io.realm;

import java.util.ArrayList;

/**
 * A query over the objects of one class in a Realm.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * Returns the objects of the class, in the order they were added.
     */
    public RealmResults<E> findAll() {
        ArrayList<E> found = new ArrayList<>();
        for (RealmObject object : realm.objects) {
            if (clazz.isInstance(object)) {
                found.add(clazz.cast(object));
            }
        }
        return new RealmResults<>(found);
    }
}
