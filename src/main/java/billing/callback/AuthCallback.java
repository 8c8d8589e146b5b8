package billing.callback;

import com.android.volley.VolleyError;

/**
 * onSearchDeleted carries no detail; onDeleteError delivers the VolleyError of a failed request.
 */
public interface AuthCallback {
    void onSearchDeleted();

    void onDeleteError(VolleyError error);


}
