package app.viewmodel

import kotlin.reflect.KClass

/**
 * Resolves the view model from the store on first access, creating it with the factory
 * when the store holds no instance of the requested class.
 */
class ViewModelLazy<VM : ViewModel>(
    val viewModelClass: KClass<VM>,
    val storeProducer: () -> ViewModelStore,
    val factoryProducer: () -> ViewModelFactory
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
                viewModel = store.map[key]
                // Also false for an empty slot, so both a missing and a wrongly typed entry get a
                // fresh instance.
                if (modelClass.isInstance(viewModel)) {
                    if (factory is OnRequeryFactory) {
                        factory.onRequery(viewModel)
                    }
                } else {
                    viewModel = if (factory is KeyedViewModelFactory) {
                        factory.create(key, modelClass)
                    } else {
                        factory.create(modelClass)
                    }
                    // A replaced instance is cleared
                    val previous = store.map.put(key, viewModel)
                    previous?.onCleared()
                }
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
