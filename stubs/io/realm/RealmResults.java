// Stand-in for Realm's Java API (io.realm.RealmResults), used because the real library's native core loads on Android only.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * A snapshot of a query's results.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
