/*
 * Collects each activity's saved-state Bundle while enabled, then logs a formatted description
 * through the LogSink once the activity stops or is destroyed. onActivitySaveInstanceState parks
 * the bundle in pendingBundles, and logSavedState later takes it out and formats it. Both stop and
 * destroy call logSavedState, but a bundle is logged at most once. When fragment logging is
 * requested, a FragmentBundleLogger with the same formatter and sink is registered on each
 * FragmentActivity's fragment manager at creation.
 */
package app.billing.sizetree;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;

/**
 * A {@link Application.ActivityLifecycleCallbacks} which logs to a {@link LogSink}
 * the {@link Bundle}s saved by an {@link Activity}.
 */
public final class ActivityBundleLogger implements Application.ActivityLifecycleCallbacks {
    public final BundleFormatter formatter;
    public final LogSink logger;
    public final FragmentBundleLogger fragmentLogger;
    /**
     * Starts false, so no activity bundles are captured until a caller sets it to true; the
     * fragment logger keeps its own flag.
     */
    public boolean enabled;
    /**
     * Bundles that were saved but not yet logged, keyed by activity; an entry leaves the map on
     * the activity's next stop or destroy.
     */
    public final HashMap<Activity, Bundle> pendingBundles;

    public ActivityBundleLogger(BundleFormatter formatter, LogSink logger, boolean enableFragmentLogging) {
        this.formatter = formatter;
        this.logger = logger;
        // Null when fragment logging is off, which onActivityCreated checks before registering
        // anything.
        fragmentLogger = enableFragmentLogging ? new FragmentBundleLogger(formatter, logger) : null;
        pendingBundles = new HashMap<Activity, Bundle>();
    }

    @Override
    public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
        // Only FragmentActivity activities get fragment callbacks registered.
        if (activity instanceof FragmentActivity && fragmentLogger != null) {
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            FragmentBundleLogger callbacks = fragmentLogger;
            // Register the fragment callbacks recursively
            fragmentManager.registerFragmentLifecycleCallbacks(callbacks, true);
        }
    }

    /**
     * Removing rather than reading the entry makes a repeat call for the same activity a no-op, so
     * stop followed by destroy logs once. Formatter or sink failures go to logError instead of
     * escaping the lifecycle callback.
     */
    public final void logSavedState(Activity activity) {
        Bundle outState = pendingBundles.remove(activity);
        if (outState != null) {
            try {
                String message = formatter.formatActivity(activity, outState);
                logger.log(message);
            } catch (RuntimeException e) {
                logger.logError(e);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) { logSavedState(activity); }

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Null bundles are skipped, and a later save for the same activity replaces the earlier
        // pending one.
        if (enabled && outState != null)
            pendingBundles.put(activity, outState);
    }

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) { logSavedState(activity); }
}
