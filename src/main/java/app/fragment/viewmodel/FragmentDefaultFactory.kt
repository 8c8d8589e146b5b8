package app.fragment.viewmodel

import androidx.fragment.app.Fragment
import app.viewmodel.SavedStateViewModelFactory
import app.viewmodel.ViewModelFactory

/**
 * Supplies the default view model factory of the given fragment, creating it on first use.
 */
class FragmentDefaultFactory(val fragment: Fragment) : () -> ViewModelFactory {
    override fun invoke(): ViewModelFactory {
        // A null t_2 makes this throw before any factory is built.
        if (fragment.t_2 == null) {
            throw IllegalStateException("Can't access ViewModels from detached fragment")
        }
        // Built once and kept on the fragment, so later calls return the same factory, seeded with
        // the fragment's arguments.
        if (fragment.mDefaultFactory == null) {
            fragment.mDefaultFactory = SavedStateViewModelFactory(fragment.requireActivity().getApplication(),
                fragment,
                fragment.mArguments)
        }
        return fragment.mDefaultFactory
    }
}
