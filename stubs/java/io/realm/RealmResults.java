// Stand-in for Realm's results (io.realm): a live view of the objects a query found.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final List<RealmModel> objects;

    RealmResults(List<RealmModel> objects) {
        this.objects = objects;
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) {
        synchronized (Realm.class) {
            return (E) objects.get(index);
        }
    }

    @Override
    public int size() {
        synchronized (Realm.class) {
            return objects.size();
        }
    }
}
