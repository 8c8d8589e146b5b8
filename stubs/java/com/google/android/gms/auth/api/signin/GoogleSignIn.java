// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth): no Google account service runs
// here. The sign-in screen is whatever answers getSignInIntent(); its result intent carries the
// account under EXTRA_ACCOUNT, and without one sign-in fails with an ApiException as the real one does.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** Result-intent extra holding the signed-in GoogleSignInAccount. */
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED: the screen closed without an account. */
    private static final int SIGN_IN_CANCELLED = 12501;

    // The last account signed in, remembered for the application that asked for it.
    private static Context clientApp;
    private static Context accountApp;
    private static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        clientApp = context.getApplicationContext();
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return accountApp != null && accountApp == context.getApplicationContext() ? lastAccount : null;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        GoogleSignInAccount account = (GoogleSignInAccount) data.getSerializableExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        lastAccount = account;
        // The account is held only in memory and only for the application of the last getClient
        // call, so it is lost on restart; the library keeps it on the device and needs no
        // getClient call first.
        accountApp = clientApp;
        return Tasks.forResult(account);
    }
}
