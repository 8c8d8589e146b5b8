package billing.callback;

import com.android.volley.VolleyError;

/**
 * onAuthFailed carries no detail; onUserLoaded delivers the VolleyError of a failed request.
 */
public interface AuthCallback {
    void onAuthFailed();

    void onUserLoaded(VolleyError user);


}
