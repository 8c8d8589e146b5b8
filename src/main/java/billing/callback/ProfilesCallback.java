package billing.callback;

import b.b.c.v;

import app.gallery.model.VKUser;

import java.util.ArrayList;

public interface ProfilesCallback {
    void onProfilesLoaded(ArrayList<VKUser> users);
    /**
     * Failures are reported with a v instance rather than an exception.
     */
    void onProfileError(v user);
}
