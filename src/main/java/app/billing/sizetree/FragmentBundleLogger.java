/*
 * Does for fragments what the activity logger does for activities: a fragment's saved Bundle waits
 * in pendingFragments until the fragment stops or is destroyed. It is then formatted and logged
 * once. Unlike the activity logger, enabled starts true, so capture begins as soon as the
 * callbacks are registered.
 */
package app.billing.sizetree;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;

/**
 * A {@link FragmentManager.FragmentLifecycleCallbacks} which logs to a {@link LogSink}
 * the {@link Bundle}s saved by a {@link Fragment}.
 */
public final class FragmentBundleLogger extends FragmentManager.FragmentLifecycleCallbacks {
    public final HashMap<Fragment, Bundle> pendingFragments;
    public final BundleFormatter formatter;
    public final LogSink logger;
    /**
     * Checked only when a bundle is saved; clearing it does not drop bundles that are already
     * pending.
     */
    public boolean enabled;

    public FragmentBundleLogger(BundleFormatter formatter, LogSink logger) {
        this.formatter = formatter;
        this.logger = logger;
        pendingFragments = new HashMap<Fragment, Bundle>();
        enabled = true;
    }

    /**
     * Both onFragmentDestroyed and onFragmentStopped flush the pending bundle. remove() keeps it to one log.
     */
    @Override public void onFragmentDestroyed(FragmentManager fm, Fragment fragment) {
        logFragment(fragment, fm);
    }

    @Override public void onFragmentSaveInstanceState(FragmentManager fm, Fragment fragment, Bundle outState) {
        // A null outState is stored as well, and logFragment later treats it as nothing to log.
        if (enabled)
            pendingFragments.put(fragment, outState);
    }

    @Override public void onFragmentStopped(FragmentManager fm, Fragment fragment) {
        logFragment(fragment, fm);
    }

    /**
     * Exceptions from formatting or logging are caught and sent to logError, so they don't escape
     * the fragment callback.
     */
    public final void logFragment(Fragment fragment, FragmentManager fm) {
        Bundle outState =  pendingFragments.remove(fragment);
        if (outState != null) {
            try {
                String message = formatter.formatFragment(fm, fragment, outState);
                logger.log(message);
            } catch (RuntimeException e) {
                logger.logError(e);
            }
        }
    }
}
