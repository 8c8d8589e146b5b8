/*
 * Shows the user's earlier searches in a two-column grid, loaded from the server one page at a
 * time, and lets a row be deleted through a view model shared across the activity. onCreateView
 * builds the list and requests the current page. onListLoaded appends each page, and the scroll
 * listener requests the next one when the last item is in view. The flags fetchInProgress and
 * allResultsLoaded stop a second request while one is pending and stop paging after an empty page.
 * A true value on the model's flag removes the row at model.count and posts a delete request; load
 * and delete errors both open an error destination chosen by status or error type.
 */
package com.zalrirel.zenvilin.MainActivityFragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.TimeoutError
import com.android.volley.VolleyError

import app.gallery.PrevSearchAdapter
import billing.callback.AuthCallback
import billing.callback.ListCallback
import app.gallery.model.CounterStateViewModel
import app.gallery.model.PrevSearchDataModel
import app.auth.signup.DeleteSearchesErrorListener
import app.auth.signup.SignUpContext
import app.auth.signup.JsonBodyRequest
import app.auth.signup.ListenerAdapter
import app.auth.signup.PreviousSearchesRequest
import app.userprefs.RequestManager
import app.userprefs.SecurePrefs

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.lifecycle.Observer

import org.json.JSONObject

import java.util.concurrent.TimeUnit

class PreviousSearches : Fragment(), ListCallback, AuthCallback {


    /**
     * Created anew in each onCreateView; the scroll listener calls it, so it must be set before
     * the list can scroll.
     */
    lateinit var getPreviousSearchesNetworkCall: PreviousSearchesRequest

    /**
     * Scoped to the activity's ViewModelStore, so flag and count are the same instances any other
     * fragment of this activity gets.
     */
    val model by createViewModelLazy(CounterStateViewModel::class, { requireActivity().viewModelStore }, { requireActivity().defaultViewModelProviderFactory })

    /**
     * Set when a page comes back empty and never cleared here, so no further pages are requested
     * after that.
     */
    var allResultsLoaded = false
    /**
     * True from sending a page request until onListLoaded or onListError runs; both request sites
     * check it first.
     */
    var fetchInProgress = false

    lateinit var previousSearchesAdapter: PrevSearchAdapter
    /**
     * Lives on the fragment, not the view, so loaded rows survive view recreation; the adapter is
     * handed this same list object.
     */
    var previousSearches: ArrayList<PrevSearchDataModel> = ArrayList<PrevSearchDataModel>()

    lateinit var prevSearchRv: RecyclerView

    /**
     * Counts successful page responses and doubles as the page number sent next; zero means the
     * first page has not arrived yet.
     */
    var fetchedPageCount = 0

    lateinit var progressBar: ProgressBar

    override fun onResume() {
        super.onResume()

        val activity = requireActivity()
        val toolbar = activity.findViewById<Toolbar>(com.zalrirel.zenvilin.R.id.activity_toolbar)

        if (toolbar != null) {
            toolbar.visibility = View.VISIBLE
        }

        val toolbarTitle = requireActivity().findViewById<TextView>(com.zalrirel.zenvilin.R.id.toolbar_title)

        toolbarTitle.setText(getString(com.zalrirel.zenvilin.R.string.previous_searches))

        (requireActivity() as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (requireActivity() as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(false)


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val flag = model.flag
        // The observer lives as long as the fragment's view
        val owner = viewLifecycleOwner

        // Bound to the view lifecycle, so updates stop after onDestroyView; the true value comes
        // from code outside this fragment.
        flag.observe(owner, object : Observer<Boolean> {

            override fun onChanged(o: Boolean?) {

                val deleteConfirmed = o as Boolean

                if (deleteConfirmed) {

                    // model.count must already hold this row's position in previousSearches, or
                    // removeAt throws.
                    previousSearches.removeAt(model.count.value!!)
                    previousSearchesAdapter.notifyDataSetChanged()

                    // Tell the server that the removed search is deleted
                    val deleteOperations = SignUpContext(requireActivity(), this@PreviousSearches)
                    // The server id comes from the adapter's selection, separately from the
                    // position used above.
                    val searchId = previousSearchesAdapter.selectedId
                    val url = deleteOperations.activity.getString(com.zalrirel.zenvilin.R.string.db_request_url)
                    val params: MutableMap<String, String> = LinkedHashMap()
                    val prefs = SecurePrefs(deleteOperations.activity)
                    // Both values must be stored; a missing one makes !! throw before any request
                    // is built.
                    val userId = prefs.readValue(prefs.userIdTag).value!!
                    val token = prefs.readValue(prefs.userTokenTag).value!!
                    params["function"] = "mark_search_as_deleted"
                    params["user_id"] = userId
                    params["token"] = token
                    params["search_id"] = searchId.toString()
                    // Current time in whole seconds, e.g. 5,250 ms gives "5".
                    params["payload"] = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toString()
                    val body = JSONObject(params)
                    val request: Request<*> = JsonBodyRequest(
                        deleteOperations, body, url, Request.Method.POST, url,
                        ListenerAdapter(deleteOperations), DeleteSearchesErrorListener(deleteOperations)
                    )
                    request.setShouldCache(false)
                    // Volley's DefaultRetryPolicy takes initial timeout ms, max retries and
                    // backoff multiplier, here 0, -1 and 1.0.
                    request.setRetryPolicy(DefaultRetryPolicy(0, -1, 1.0f))
                    RequestManager.getInstance(deleteOperations.activity).addToQueue(request)

                    // Resetting to false lets the next true fire onChanged again; this false pass
                    // does nothing.
                    model.flag.value = false
                    Log.d("Dialog", "Live Data Changed")
                }
            }

        })
    }

    /**
     * Only logs the position still held in model.count.
     */
    override fun onSearchDeleted() {
        Log.d("Dialog", "The element delete " + model.count.value)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        val v: View = inflater.inflate(com.zalrirel.zenvilin.R.layout.fragment_previous_searches, container, false)

        // The adapter shares previousSearches, so later in-place changes show once the adapter is
        // notified.
        previousSearchesAdapter = PrevSearchAdapter(requireActivity(), previousSearches)

        prevSearchRv = v.findViewById<RecyclerView>(com.zalrirel.zenvilin.R.id.prev_search_rv)
        progressBar = v.findViewById<ProgressBar>(com.zalrirel.zenvilin.R.id.prev_search_pb)

        prevSearchRv.layoutManager = GridLayoutManager(requireContext(), 2)
        prevSearchRv.setAdapter(previousSearchesAdapter)
        prevSearchRv.addOnScrollListener(scrollListener)

        // With pages already loaded, a recreated view shows the list at once instead of the
        // spinner.
        if (fetchedPageCount == 0) {
            Log.d("Network", "Prev Fetch in Progress")
            prevSearchRv.visibility = View.INVISIBLE
            progressBar.visibility = View.VISIBLE
        } else {
            showResultsAndHideProgress()
        }

        Log.d("Network", "Prev Searches On Create View")
        getPreviousSearchesNetworkCall = PreviousSearchesRequest(requireActivity(), this)
        // A view recreated while a page is pending, or after the last one, asks for none.
        if (!fetchInProgress && !allResultsLoaded) {
            getPreviousSearchesNetworkCall.fetchPreviousSearches(fetchedPageCount)
            fetchInProgress = true
        }

        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()



    }

    // Called if list is successfully loaded.
    override fun onListLoaded(responseCode: Int?, fetchedPreviousSearches: ArrayList<PrevSearchDataModel>) {

        Log.d("Network", "Prev Searches Fetched " + fetchedPageCount)


        // Only the first page swaps the spinner for the list; later pages just append.
        if (fetchedPageCount == 0) {
            showResultsAndHideProgress()
        }

        // Counts empty pages too, so the page number always moves forward after a success.
        fetchedPageCount++

        fetchInProgress = false

        // An empty page marks the end of the results.
        if (fetchedPreviousSearches.size == 0) {
            allResultsLoaded = true
        } else {
            previousSearches.addAll(fetchedPreviousSearches)
            // E.g. 10 rows plus a 5-row page gives an inserted range starting at 10 with count 5.
            previousSearchesAdapter.notifyItemRangeInserted(previousSearches.size - fetchedPreviousSearches.size, fetchedPreviousSearches.size)
        }

    }

    // Called in case of an error during network communication.
    override fun onListError(e: VolleyError) {

        Log.d("Network", "Prev Searches Network Error")

        // fetchedPageCount is unchanged, so the next scroll to the end asks for the same page
        // again.
        fetchInProgress = false

        // A 503 goes to the maintenance dialog before any other check.
        if (e.networkResponse?.statusCode == 503) {
            NavHostFragment.findNavController(this).navigate(com.zalrirel.zenvilin.R.id.serverMainteneanceDialog, null)
        } else {
            val controller = NavHostFragment.findNavController(this)
            // E.g. NoConnectionError goes to connectionError, a 504 or TimeoutError to
            // timeOutDialogue, and a 500 to generalError.
            val destination = if (e is NoConnectionError) {
                com.zalrirel.zenvilin.R.id.connectionError
            } else {
                val response = e.networkResponse
                // && binds tighter than ||, so a TimeoutError counts as a timeout even when there is no
                // response.
                if (response != null && response.statusCode == 504 || e is TimeoutError) com.zalrirel.zenvilin.R.id.timeOutDialogue
                else com.zalrirel.zenvilin.R.id.generalError
            }
            controller.navigate(destination, null)
        }


    }

    /**
     * Used by onCreateView and by the first onListLoaded to reveal the grid.
     */
    fun showResultsAndHideProgress() {
        Log.d("Network", "Prev Fetch Ended")
        prevSearchRv.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
    }

    /**
     * Same mapping as onListError; the row already removed from the list is not put back.
     */
    override fun onDeleteError(error: VolleyError) {
        if (error.networkResponse?.statusCode == 503) {
            NavHostFragment.findNavController(this).navigate(com.zalrirel.zenvilin.R.id.serverMainteneanceDialog, null)
        } else {
            val controller = NavHostFragment.findNavController(this)
            val destination = if (error is NoConnectionError) {
                com.zalrirel.zenvilin.R.id.connectionError
            } else {
                val response = error.networkResponse
                if (response != null && response.statusCode == 504 || error is TimeoutError) com.zalrirel.zenvilin.R.id.timeOutDialogue
                else com.zalrirel.zenvilin.R.id.generalError
            }
            controller.navigate(destination, null)
        }
    }

    // Loads the next page once the end of the list is reached
    var scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        // Fires on any scroll, but the checks below only request once the last item is on screen
        // and no request is pending.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // childCount is the number of attached item views, not the number scrolled past.
            val pastVisiblesItems: Int = (prevSearchRv.layoutManager as GridLayoutManager).childCount
            val totalItemCount: Int = (prevSearchRv.layoutManager as GridLayoutManager).itemCount

            // E.g. first visible 8 plus 4 children against 12 items gives 12 ≥ 12, so the next
            // page is requested.
            if (pastVisiblesItems + ((prevSearchRv.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()) >= totalItemCount) {
                if (!allResultsLoaded && !fetchInProgress) {
                    getPreviousSearchesNetworkCall.fetchPreviousSearches(fetchedPageCount)
                    fetchInProgress = true
                }
            }
        }
    }

}
