package billing.callback;

import b.b.c.v;

import app.gallery.model.OutSourceData;

import java.util.ArrayList;

public interface ItemsCallback {
    void onItemsUserLoaded(v user);

    /**
     * Requires an ArrayList specifically, so other List implementations cannot be passed.
     */
    void onItemsLoaded(ArrayList<OutSourceData> items);
}
