// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth): its sign-in intent opens
// the account picker; here any activity (or a test) that answers that action with an account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    /** Action of the sign-in screen's intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("server_client_id", options.serverClientId)
                .putExtra("request_email", options.emailRequested);
    }
}
