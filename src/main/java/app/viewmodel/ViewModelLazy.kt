package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import kotlin.reflect.KClass

/**
 * Resolves the view model from the store on first access, creating it with the factory
 * when the store holds no instance of the requested class.
 */
class ViewModelLazy<VM : ViewModel>(
    val viewModelClass: KClass<VM>,
    val storeProducer: () -> ViewModelStore,
    val factoryProducer: () -> ViewModelProvider.Factory
) : Lazy<VM> {
    var cached: VM? = null

    @Suppress("UNCHECKED_CAST")
    override val value: VM
        get() {
            var viewModel: ViewModel? = cached
            if (viewModel == null) {
                val factory = factoryProducer()
                val store = storeProducer()
                val modelClass = viewModelClass.java
                // Local and anonymous classes have no canonical name, so they cannot form a key.
                val canonicalName = modelClass.canonicalName
                    ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
                // One slot per class in a store, e.g. com.x.MainVm maps to
                // "androidx.lifecycle.ViewModelProvider.DefaultKey:com.x.MainVm".
                val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName"
                // The instance in the store's slot for key is reused when it is of modelClass; a
                // missing or wrongly typed entry gets a fresh instance from the factory, and a
                // replaced instance is cleared.
                viewModel = ViewModelProvider(store, factory).get(key, modelClass)
                // Later reads return this instance without calling the factory or store producers
                // again.
                cached = viewModel as VM
            }
            return viewModel as VM
        }

    /**
     * True only after the first read of value.
     */
    override fun isInitialized(): Boolean = cached != null
}
