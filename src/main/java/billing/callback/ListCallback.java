package billing.callback;

import com.android.volley.VolleyError;

import app.gallery.model.PrevSearchDataModel;

import java.util.ArrayList;

public interface ListCallback {
    /**
     * Results carry photo_id alongside the list. Errors arrive as a VolleyError.
     */
    void onListLoaded(Integer photo_id,ArrayList<PrevSearchDataModel> ids_list);
    void onListError(VolleyError error);
}
