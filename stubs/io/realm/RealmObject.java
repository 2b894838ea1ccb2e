// Stand-in for Realm's Java API (io.realm.RealmObject), used because the real library's native core loads on Android only.
package io.realm;

import java.io.Serializable;

/**
 * Base class of stored models; remembers the Realm holding it.
 */
public abstract class RealmObject implements Serializable {

    transient Realm realm;

    /**
     * Removes this object from the Realm that holds it.
     */
    public void deleteFromRealm() {
        realm.objects.remove(this);
        realm = null;
    }
}
