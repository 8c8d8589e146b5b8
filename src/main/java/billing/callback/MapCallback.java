package billing.callback;

import b.b.c.v;

import java.util.HashMap;

public interface MapCallback {
    /**
     * Delivers an index with a String-to-String map. Failures arrive as a v.
     */
    void onMapLoaded(int index, HashMap<String, String> prev_list);
    void onMapError(v error);
}
