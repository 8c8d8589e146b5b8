package billing.callback;

import b.b.c.v;

import app.gallery.model.PrevSearchDataModel;

import java.util.ArrayList;

public interface ListCallback {
    /**
     * Results carry photo_id alongside the list. Errors arrive as a v.
     */
    void onListLoaded(Integer photo_id,ArrayList<PrevSearchDataModel> ids_list);
    void onListError(v error);
}
