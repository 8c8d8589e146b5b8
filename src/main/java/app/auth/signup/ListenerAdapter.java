package app.auth.signup;

import b.b.c.q.b_2;

public final class ListenerAdapter<T> implements b_2 {
    public final SignUpContext target;

    /**
     * Every response, whatever its content, is reported as an auth failure.
     */
    @Override
    public final void a(Object o) {
        String response = (String) o;
        target.authCallback.onAuthFailed();
    }

    public ListenerAdapter(SignUpContext signUpContext) {
        target = signUpContext;
    }
}
