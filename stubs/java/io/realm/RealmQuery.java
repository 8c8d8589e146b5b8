// Stand-in for Realm's query (io.realm): over the objects of one class in the in-memory store.
package io.realm;

import java.util.List;

public class RealmQuery<E extends RealmModel> {
    private final List<RealmModel> objects;

    RealmQuery(List<RealmModel> objects) {
        this.objects = objects;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(objects);
    }
}
