/*
 * A Volley string listener that discards every response; the shared INSTANCE can serve every
 * caller.
 */
package app.auth.signup;

import com.android.volley.Response;

public final class NoOpListener<T> implements Response.Listener<String> {
    public static final NoOpListener INSTANCE = new NoOpListener<>();

    // Ignores the response
    @Override
    public final void onResponse(String response) {
    }
}
