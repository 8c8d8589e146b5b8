package billing.callback;

import java.text.ParseException;

public interface ParseCallback {
    /**
     * onSearchCountLoaded may throw ParseException, which callers must catch or declare.
     */
    void onSearchCountLoaded(
            Integer responseCode,
            int searchCount,
            int suspended, int restrictionActive,
            String registrationDate, String today) throws ParseException;

    void onSearchStarted();

    void onUserMissing();
}
