// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth): the signed-in account's
// id, ID token and email, as the sign-in screen puts it into its result intent.
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

/**
 * Serializable here and read back with getSerializableExtra, whereas the library's account is
 * Parcelable.
 */
public class GoogleSignInAccount implements Serializable {
    private final String id;
    private final String idToken;
    private final String email;

    public GoogleSignInAccount(String id, String idToken, String email) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }
}
