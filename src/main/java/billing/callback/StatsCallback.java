package billing.callback;

import com.android.volley.VolleyError;

public interface StatsCallback {

    /**
     * scoreRate is a raw array whose length this interface does not fix.
     */
    void onStatsReported(int likes, double[] scoreRate, String psid);

    void onProfile(VolleyError user);

    void onStatsComplete();


}
