package billing.callback;

import com.android.volley.VolleyError;

public interface StatsCallback {

    /**
     * faceVector is a raw array whose length this interface does not fix.
     */
    void onFaceProcessed(int resultCode, double[] faceVector, String croppedImageUrl);

    void onFaceProcessError(VolleyError error);

    void onNoFaceFound();


}
