package app.auth.signup;

import b.b.c.q.b_2;

public final class NoOpListener<T> implements b_2 {
    public static final NoOpListener INSTANCE = new NoOpListener<>();

    // Ignores the response
    @Override
    public final void a(Object o) {
        // The cast still throws ClassCastException when the response is not a String.
        String response = (String) o;
    }
}
