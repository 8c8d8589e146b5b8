/*
 * Implementations get the owning FragmentManager for fragments, and the bundle loggers catch any
 * RuntimeException they throw.
 */
package app.billing.sizetree;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Create log messages describing saved {@link Bundle}s.
 */
public interface BundleFormatter {
    String formatFragment(FragmentManager fm, Fragment fragment, Bundle outState);
    String formatActivity(Activity activity, Bundle outState);
}
