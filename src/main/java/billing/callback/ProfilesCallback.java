package billing.callback;

import com.android.volley.VolleyError;

import app.gallery.model.VKUser;

import java.util.ArrayList;

public interface ProfilesCallback {
    void onProfilesLoaded(ArrayList<VKUser> users);
    /**
     * Failures are reported with a VolleyError instance rather than an exception.
     */
    void onProfileError(VolleyError error);
}
