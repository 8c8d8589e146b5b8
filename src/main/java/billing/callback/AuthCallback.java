package billing.callback;

import b.b.c.v;

/**
 * A failure carries no detail. A success delivers the loaded v.
 */
public interface AuthCallback {
    void onAuthFailed();

    void onUserLoaded(v user);


}
