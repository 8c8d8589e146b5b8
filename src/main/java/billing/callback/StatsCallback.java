package billing.callback;

import b.b.c.v;

public interface StatsCallback {

    /**
     * scoreRate is a raw array whose length this interface does not fix.
     */
    void onStatsReported(int likes, double[] scoreRate, String psid);

    void onProfile(v user);

    void onStatsComplete();


}
