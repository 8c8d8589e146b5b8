package billing.callback;

import com.android.volley.VolleyError;

import java.util.HashMap;

public interface MapCallback {
    /**
     * Delivers an index with a String-to-String map. Failures arrive as a VolleyError.
     */
    void onMapLoaded(int index, HashMap<String, String> prev_list);
    void onMapError(VolleyError error);
}
