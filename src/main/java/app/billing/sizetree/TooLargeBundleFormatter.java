package app.billing.sizetree;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.gu.toolargetool.TooLargeTool;

import app.fragment.viewmodel.q;

/**
 * Messages start with the saver's simple class name, followed by TooLargeTool's per-key size
 * breakdown.
 */
public final class TooLargeBundleFormatter implements BundleFormatter {
    @Override public String formatFragment(q fm, Fragment fragment, Bundle outState) {
        Class<? extends Fragment> fragmentClass = fragment.getClass();
        StringBuilder message = new StringBuilder();
        message.append(fragmentClass.getSimpleName())
                .append(".onSaveInstanceState wrote: ")
                .append(TooLargeTool.bundleBreakdown(outState));
        Bundle arguments = fragment.h_3;
        // Fragments without an h_3 bundle get only the saved-state line.
        if (arguments != null) {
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
