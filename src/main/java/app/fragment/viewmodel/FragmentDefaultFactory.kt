package app.fragment.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Supplies the default view model factory of the given fragment, creating it on first use.
 */
class FragmentDefaultFactory(val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // A fragment with no fragment manager throws IllegalStateException("Can't access ViewModels
        // from detached fragment") before any factory is built. The SavedStateViewModelFactory is
        // built once and kept on the fragment, so later calls return the same factory, seeded with
        // the fragment's arguments.
        return fragment.defaultViewModelProviderFactory
    }
}
