package app.auth.signup;

import com.android.volley.Response;

public final class ListenerAdapter implements Response.Listener<String> {
    public final SignUpContext target;

    /**
     * Every response, whatever its content, is reported as a deleted search.
     */
    @Override
    public final void onResponse(String response) {
        target.getListener().onSearchDeleted();
    }

    public ListenerAdapter(SignUpContext signUpContext) {
        target = signUpContext;
    }
}
