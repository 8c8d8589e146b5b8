/*
 * Robolectric tests for small helpers. They cover the fragment's default view-model factory and
 * the lazy view-model holder, and the rating listener that saves a user's rating and moves to the
 * rate-us dialog. They also cover finding a navigation controller from a view, the host providers,
 * and the gallery service's binder. Navigation runs through a real NavController whose
 * destinations belong to a recording navigator, so the test can read the arguments a navigation
 * passed without any fragment.
 */
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RatingBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavAction
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.Navigator
import app.auth.signup.ActivityHolder
import app.fragment.viewmodel.FragmentDefaultFactory
import app.gallery.RatingChangeListener
import app.navigation.ext.findNavigationController
import app.userprefs.SecurePrefs
import app.viewmodel.ViewModelLazy
import com.zalrirel.zenvilin.R
import com.zalrirel.zenvilin.Services.GalleryImageFetch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Top-level, so it has a qualified class name to serve as its store key; the anonymous class in
 * the first test has none.
 */
class CounterViewModel : ViewModel()

@RunWith(RobolectricTestRunner::class)
class PartsTest {
    /**
     * Records each argument bundle and returns the destination itself, so NavController treats
     * every navigate as arriving there; popBackStack always reports success.
     */
    @Navigator.Name("recording")
    class RecordingNavigator : Navigator<NavDestination>() {
        val arguments = mutableListOf<Bundle?>()
        override fun createDestination() = NavDestination(this)
        override fun navigate(destination: NavDestination, args: Bundle?, navOptions: NavOptions?, navigatorExtras: Extras?) =
            destination.also { arguments += args }
        override fun popBackStack() = true
    }

    @Test
    fun viewModelsComeFromTheFragmentsStoreAndDefaultFactory() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        val defaults = FragmentDefaultFactory(fragment)
        // a fragment with no manager has no view models
        assertTrue(runCatching { defaults() }.exceptionOrNull() is IllegalStateException)
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        // Once the fragment is added, the factory is a SavedStateViewModelFactory, and the same
        // object comes back on every call.
        assertTrue(defaults() is SavedStateViewModelFactory)
        assertSame(defaults(), defaults())
        // The store lambda and the factory are used only on first access, so isInitialized is
        // false until value is read.
        val lazy = ViewModelLazy(CounterViewModel::class, { fragment.viewModelStore }, defaults)
        assertFalse(lazy.isInitialized())
        // Same store and same key as ViewModelProvider(fragment), so both give one shared
        // instance.
        assertSame(ViewModelProvider(fragment).get(CounterViewModel::class.java), lazy.value)
        assertTrue(lazy.isInitialized())
        // local classes have no key; a fresh store gets a fresh instance
        val local = object : ViewModel() {}
        assertTrue(runCatching { ViewModelLazy(local::class, { ViewModelStore() }, defaults).value }.exceptionOrNull() is IllegalArgumentException)
        assertNotSame(lazy.value, ViewModelLazy(CounterViewModel::class, { ViewModelStore() }, defaults).value)
    }

    @Test
    fun ratingFromUserIsStoredAndOpensTheRateUsDialog() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bar = RatingBar(activity).apply { id = View.generateViewId() }
        val host = FrameLayout(activity).apply { addView(bar) }
        activity.setContentView(host)
        val navigator = RecordingNavigator()
        // Registering the recording navigator lets its plain NavDestinations sit in the graph.
        val controller = NavController(activity).apply { navigatorProvider.addNavigator(navigator) }
        val start = navigator.createDestination().apply { id = 1 }
        // The action the rating listener navigates with leads from destination 1 to destination 2.
        start.putAction(R.id.action_searchResultFrag_to_inAppRateUsDialogFrag, NavAction(2))
        controller.graph = NavGraph(controller.navigatorProvider.getNavigator(NavGraphNavigator::class.java)).apply {
            addDestination(start)
            addDestination(navigator.createDestination().apply { id = 2 })
            startDestination = 1
        }
        // Setting the controller on the host lets findNavigationController reach it from the child
        // bar.
        Navigation.setViewNavController(host, controller)
        assertSame(controller, bar.findNavigationController())
        val listener = RatingChangeListener(ActivityHolder(activity))
        // a rating set in code is neither stored nor navigated on
        listener.onRatingChanged(bar, 2f, false)
        val prefs = SecurePrefs(activity)
        // Checks the raw preferences file, because only a missing key shows that nothing was
        // stored.
        assertFalse(activity.getSharedPreferences("newuserr", 0).contains(prefs.inAppRateUsValueTag[1]))
        listener.onRatingChanged(bar, 4f, true)
        // A user's rating of 4 is saved as the string "4.0", moves the controller along the action
        // and passes 4 as the rating argument.
        assertEquals("4.0", prefs.readValue(prefs.inAppRateUsValueTag).value)
        assertEquals(2, controller.currentDestination!!.id)
        assertEquals(4f, navigator.arguments.last()!!.getFloat("rating"))
        // a view outside any navigation host has no controller
        assertTrue(runCatching { View(activity).findNavigationController() }.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun hostProvidersAndGalleryService() {
        // The empty and blank providers both give an empty string; only the third gives a host.
        assertEquals(listOf("", "", "api.vk.com"),
            listOf(ServerHostProvider.emptyHostProvider, ServerHostProvider.blankHostProvider, ServerHostProvider.vkHostProvider).map { it() })
        // Code 3 has no host, and the call throws NullPointerException.
        assertTrue(runCatching { ServerHostProvider(3)() }.exceptionOrNull() is NullPointerException)
        val service = Robolectric.buildService(GalleryImageFetch::class.java).create().get()
        // onBind gives one binder whatever the intent.
        assertSame(service.onBind(Intent()), service.onBind(Intent("other")))
    }
}
