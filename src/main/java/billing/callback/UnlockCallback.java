package billing.callback;

import com.android.volley.VolleyError;

import unlock.model.AuthProvider;

public interface UnlockCallback {
    /**
     * photo_id is boxed and may be null. authProvider names the sign-in service.
     */
    void onUnlockAttempt(Integer photo_id, String link, String situation, AuthProvider authProvider);
    void onUnlockUser(VolleyError user);
}
