package billing.callback;

import java.text.ParseException;

public interface ParseCallback {
    /**
     * onParsed may throw ParseException, which callers must catch or declare.
     */
    void onParsed(
            Integer photo_id,
            int faceDrawable,
            int facePrimaryColor, int faceSecondaryColor,
            String category, String predictionRate) throws ParseException;

    void onSearchStarted();

    void onDone();
}
