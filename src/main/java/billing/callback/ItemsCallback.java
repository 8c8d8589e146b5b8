/*
 * Receives either the loaded OutSourceData items or the Volley error of a failed request.
 */
package billing.callback;

import com.android.volley.VolleyError;

import app.gallery.model.OutSourceData;

import java.util.ArrayList;

public interface ItemsCallback {
    void onItemsError(VolleyError error);

    void onItemsLoaded(ArrayList<OutSourceData> items);
}
