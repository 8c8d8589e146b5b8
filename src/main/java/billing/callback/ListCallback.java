package billing.callback;

import com.android.volley.VolleyError;

import app.gallery.model.PrevSearchDataModel;

import java.util.ArrayList;

public interface ListCallback {
    /**
     * Results carry the HTTP status alongside the list. Errors arrive as a VolleyError.
     */
    void onListLoaded(Integer responseCode,ArrayList<PrevSearchDataModel> searches);
    void onListError(VolleyError error);
}
