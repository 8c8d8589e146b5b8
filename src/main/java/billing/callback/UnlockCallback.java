package billing.callback;

import com.android.volley.VolleyError;

import unlock.model.AuthProvider;

public interface UnlockCallback {
    /**
     * responseCode is boxed and may be null. authProvider names the sign-in service.
     */
    void onSignUpSucceeded(Integer responseCode, String userId, String token, AuthProvider authProvider);
    void onSignUpFailed(VolleyError error);
}
