/*
 * Builds each message from the fragment's or activity's simple class name followed by
 * TooLargeTool's breakdown of the saved bundle.
 */
package app.billing.sizetree;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gu.toolargetool.TooLargeTool;

public final class TooLargeBundleFormatter implements BundleFormatter {
    @Override public String formatFragment(FragmentManager fm, Fragment fragment, Bundle outState) {
        Class<? extends Fragment> fragmentClass = fragment.getClass();
        StringBuilder message = new StringBuilder();
        message.append(fragmentClass.getSimpleName())
                .append(".onSaveInstanceState wrote: ")
                .append(TooLargeTool.bundleBreakdown(outState));
        Bundle arguments = fragment.getArguments();
        // Fragments without an arguments bundle get only the saved-state line.
        if (arguments != null) {
            // Arguments go on a second line after the saved-state breakdown, e.g.
            // "MyFragment.onSaveInstanceState wrote: …" then "* fragment arguments = …".
            message.append("\n* fragment arguments = ")
                    .append(TooLargeTool.bundleBreakdown(arguments));
        }
        return message.toString();
    }

    @Override public String formatActivity(Activity activity, Bundle outState) {
        return activity.getClass().getSimpleName() +
                ".onSaveInstanceState wrote: " +
                TooLargeTool.bundleBreakdown(outState);
    }
}
