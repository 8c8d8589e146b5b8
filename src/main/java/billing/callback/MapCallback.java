package billing.callback;

import com.android.volley.VolleyError;

import java.util.HashMap;

public interface MapCallback {
    /**
     * Delivers the result code with each matched profile id's match rate. Failures arrive as a
     * VolleyError.
     */
    void onMapLoaded(int result, HashMap<String, String> matchRatesById);
    void onMapError(VolleyError error);
}
