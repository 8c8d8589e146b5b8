/*
 * Shows the results of a face search as a two-column grid that mixes matched profiles, out-source
 * items and an optional rate-us row at the top. onCreate can start two requests: a vector search,
 * whose listeners get this fragment as their callback, and an image search through
 * ImageSearchClient. The answers come back through the MapCallback, ProfilesCallback and
 * ItemsCallback methods; onMapLoaded turns matched ids into a profile request. Two flags,
 * localResultsReady and outSourceReady, let whichever list arrives second merge both into the
 * shared items list and call applyResults. applyResults then sets the lock state and reveals the
 * list. ViewModels shared with the activity can unlock the results or remove the rate-us row.
 */
package com.zalrirel.zenvilin.MainActivityFragments

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.zalrirel.zenvilin.R
import com.zalrirel.zenvilin.activities.MainActivity
import app.gallery.VkUserAdapter as SearchResultAdapter
import app.zenvilin.search.SearchResultFragArgs
import unlock.model.UnlockState
import billing.callback.ItemsCallback
import billing.callback.MapCallback
import billing.callback.ProfilesCallback
import app.gallery.model.OutSourceData
import app.gallery.model.SwitchViewModel
import app.gallery.model.ToggleViewModel
import app.gallery.model.VKUser
import app.auth.signup.ErrorAnalyticsListener
import app.auth.signup.ImageSearchClient
import app.auth.signup.NameComparator
import app.auth.signup.ProfileMatchesListener
import app.auth.signup.SearchDeps
import app.auth.signup.SearchSession
import app.auth.signup.SearchWithVectorErrorListener
import app.auth.signup.UserListParser
import app.userprefs.RemoteConfigHandler
import app.userprefs.RequestManager
import app.userprefs.SecurePrefs

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit

import org.json.JSONObject

/**
 * Passes itself as the callback to the search listeners, so every network answer for this screen
 * lands in one of the overrides below.
 */
class SearchResultFrag : Fragment(), MapCallback, ProfilesCallback, ItemsCallback {

    /**
     * Stays null until ensureRemoteConfig runs, and that null check decides whether
     * mFireBaseRemoteConfig has been assigned yet.
     */
    private var remoteConfigHandler: RemoteConfigHandler? = null
    /**
     * Assigned only inside ensureRemoteConfig, so any method that reads it calls
     * ensureRemoteConfig first or runs after onCreate.
     */
    private lateinit var mFireBaseRemoteConfig: FirebaseRemoteConfig

    private var progressBar: ProgressBar? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: SearchResultAdapter? = null
    /**
     * Holds mixed entries: at most one Float rate-us value at index 0, VKUser profiles, and
     * OutSourceData items placed between them. The span lookup and insertOutSourceItems both
     * depend on this layout.
     */
    private val items: ArrayList<Any> = arrayListOf()
    /**
     * Last lock state chosen by applyResults. It is passed to the adapter when the view is
     * recreated.
     */
    private var locked : UnlockState = UnlockState.NOT_LOCKED
    /**
     * Set once profiles arrive; onItemsLoaded and onItemsError read it to decide whether they do
     * the merge.
     */
    private var localResultsReady = false
    /**
     * Set once the out-source request ends, whether it succeeded or failed.
     */
    private var outSourceReady = false
    /**
     * Records that index 0 holds the rate-us Float, which shifts where out-source items are
     * inserted.
     */
    private var hasRateUsItem = false
    /**
     * Becomes false when no image string was given, so no out-source answer will come and profiles
     * are applied as soon as they arrive.
     */
    private var autoLoad = true
    /**
     * Keeps the out-source list until profiles arrive, and lets onItemsError merge whatever was
     * stored earlier.
     */
    private var outSourceList: ArrayList<OutSourceData> = arrayListOf()

    /**
     * Its flag set to true unlocks all results; see onViewCreated.
     */
    private val resultViewModel: ToggleViewModel by activityViewModels()
    /**
     * Its flag set to true removes the rate-us row; observed in onProfilesLoaded.
     */
    private val dialogViewModel: SwitchViewModel by activityViewModels()

    override fun onStart() {
        super.onStart()
        // Hides the activity toolbar while this screen is shown, because the layout has its own
        // title view.
        requireActivity().findViewById<Toolbar>(R.id.activity_toolbar)?.visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observed with viewLifecycleOwner, so the observer goes away with the view and is added
        // again when the view is recreated.
        resultViewModel.flag.observe(viewLifecycleOwner, { bool ->
            if(bool){
                val rewardedAdapter = recyclerView?.adapter as SearchResultAdapter
                // Unlocks every result row, for example after a rewarded ad was watched, and
                // redraws the whole list.
                rewardedAdapter.situation = UnlockState.NOT_LOCKED
                rewardedAdapter.notifyDataSetChanged()
                // Resets the flag so the next observer, or a recreated view, does not unlock again
                // on a stale true.
                resultViewModel.flag.postValue(false)
                Log.d("Dialog","Live Data Changed")
            }
        })
    }


    /**
     * Starts the searches before any view exists, so results may arrive before onCreateView; the
     * callbacks use isAdded checks and the null-safe view fields for that case.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Ensure Remote Config exists
        ensureRemoteConfig()

        if(mFireBaseRemoteConfig.getBoolean("isVKServerEnabled")){
            // Send the face vector to the vector search host
            val searchDeps = SearchDeps(requireActivity(), this)
            val searchVector = SearchResultFragArgs.fromBundle(requireArguments()).searchVector
            // Widens each Float of the vector to Double for the JSON body.
            val doubleArray = DoubleArray(searchVector.size)
            for (i in searchVector.indices) {
                doubleArray[i] = searchVector[i].toDouble()
            }
            val url = searchDeps.activity.getString(R.string.vector_search_url)
            val params: MutableMap<String, Any> = LinkedHashMap()
            val securePrefs = SecurePrefs(searchDeps.activity)
            val userId = securePrefs.readValue(securePrefs.userIdTag).value
            val token = securePrefs.readValue(securePrefs.userTokenTag).value
            params["function"] = "process_vector"
            params["user_id"] = userId
            params["token"] = token
            params["vector"] = doubleArray
            params["levels"] = intArrayOf(0)
            // Sends the current time in whole seconds as a string, for example 1700000000123 ms
            // becomes "1700000000".
            params["payload"] = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toString()
            val request = JsonObjectRequest(Request.Method.POST, url, JSONObject(params),
                ProfileMatchesListener(searchDeps), SearchWithVectorErrorListener(searchDeps))
            request.setShouldCache(false)
            // A negative max retry count makes Volley's retry check fail after the first failure,
            // so the request is sent only once.
            request.setRetryPolicy(DefaultRetryPolicy(0, -1, 1.0f))
            RequestManager.getInstance(searchDeps.activity).addToQueue(request)
        }

        // The image search runs only when an image string was passed. Without one, autoLoad is
        // cleared and profiles are applied on their own.
        if(SearchResultFragArgs.fromBundle(requireArguments()).imageString!=null) {
            // Start the image search with the cropped image when one is provided
            if(SearchResultFragArgs.fromBundle(requireArguments()).croppedImageIsBase64l){
                // When croppedImageIsBase64l is set, the cropped image string is sent along with
                // the image string. Otherwise an empty string is sent in its place.
                ImageSearchClient(requireActivity(),this).sendVectorSearch(SearchResultFragArgs.fromBundle(requireArguments()).imageString!!,SearchResultFragArgs.fromBundle(requireArguments()).croppedImg)
            } else{
                ImageSearchClient(requireActivity(),this).sendVectorSearch(SearchResultFragArgs.fromBundle(requireArguments()).imageString!!,"")
            }
        }else{
            autoLoad = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_search_result, container, false)

        progressBar=rootView.findViewById(R.id.search_result_pb)
        recyclerView=rootView.findViewById(R.id.search_result_rv)

        // The adapter gets the same items list and the current lock state, so a view recreated
        // after results came shows them at once.
        adapter= SearchResultAdapter(requireActivity() as MainActivity, items,locked,findNavController())

        val layoutManager=GridLayoutManager(requireContext(), 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Float entries are the rate-us row and span both columns. Profiles and out-source
                // items take one column each.
                return when (items[position]){
                    is Float -> 2
                    else -> 1
                }
            }
        }

        recyclerView?.layoutManager=layoutManager
        recyclerView?.adapter=adapter

        // Results may already be in items from before this view existed; in that case the spinner
        // is skipped.
        if(items.size > 0){
            progressBar?.let {
                it.visibility= View.GONE
                recyclerView?.visibility= View.VISIBLE
            }
        }

        rootView.findViewById<TextView>(R.id.search_result_pro_text).setOnClickListener {
            findNavController().navigate(R.id.proFrag)
        }

        rootView.findViewById<ImageView>(R.id.search_result_toolbar_title).setOnClickListener {
            findNavController().navigate(R.id.settingsFragment)
        }
        if(SearchResultFragArgs.fromBundle(requireArguments()).croppedImageIsBase64l){
            // A Base64 crop is decoded to a Bitmap here. Otherwise croppedImg is handed to Glide
            // as it is.
            val providedImage = Base64.decode(SearchResultFragArgs.fromBundle(requireArguments()).croppedImg, Base64.DEFAULT)
            val imageDecoded =  BitmapFactory.decodeByteArray(providedImage ,0 , providedImage.size)
            Glide.with(requireContext()).load(imageDecoded).centerCrop().into(rootView.findViewById(R.id.cropped_iv))
        } else{
            Glide.with(requireContext()).load(SearchResultFragArgs.fromBundle(requireArguments()).croppedImg).centerCrop().into(rootView.findViewById(R.id.cropped_iv))
        }

        return rootView
    }

    /**
     * Rebuilds items from scratch, first the optional rate-us Float, then the profiles. The merge
     * with out-source items runs now only if that list is ready or will never come.
     */
    override fun onProfilesLoaded(arrayList: ArrayList<VKUser>) {

        if (isAdded) {

            localResultsReady = true

            items.clear()
            val context = requireActivity()
            val random = Random()
            val percent : Float
            ensureRemoteConfig()
            percent = try {
                // A value that does not parse as a float falls back to 0.5. With 0.3, nextFloat
                // below 0.3 shows the row about three times in ten.
                mFireBaseRemoteConfig.getString("rate_us_random_percentage").toFloat()
            } catch (e : NumberFormatException){
                0.5F
            }
            val shouldShow = random.nextFloat() < percent

            var shouldFetchDialogMessage = false

            val secureSharedPrefs = SecurePrefs(context)
            // Counts app openings. The rate-us path needs at least 2 openings, and more than the
            // remote in_app_opening_time value. For example, with a limit of 5, the sixth opening
            // qualifies.
            val opened =  secureSharedPrefs.readValue(secureSharedPrefs.appOpenedTimesTag).parseValue()

            // A stored value of 1 means the user opted out of the rate-us prompt, so nothing is
            // logged or shown.
            if (secureSharedPrefs.readValue(secureSharedPrefs.dontShowRateAppTag).parseValue() != 1){
                if (opened >= 2) {
                    val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
                    shouldFetchDialogMessage = opened > RemoteConfigHandler().GetConfigInstance().getLong("in_app_opening_time").toInt()
                    if (shouldFetchDialogMessage) {
                        val customBundle = Bundle()
                        customBundle.putInt("Opening Count", secureSharedPrefs.readValue(secureSharedPrefs.appOpenedTimesTag).parseValue())
                        firebaseAnalytics.logEvent("In_App_Rate_Us_Dialog_Appeared", customBundle)
                    }
                }
            }


            if (shouldFetchDialogMessage && shouldShow) {
                val rateUsPrefs = SecurePrefs(requireActivity())
                // Stores the rate-us value as a Float at index 0. A value that does not parse
                // becomes 0f, and it still spans the full row.
                items.add(rateUsPrefs.readValue(rateUsPrefs.inAppRateUsValueTag).value.trim().toFloatOrNull() ?: 0f)
                hasRateUsItem = true
            }

            items.addAll(arrayList)

            // Results are applied here only if the out-source list already arrived or will never
            // come. Otherwise onItemsLoaded or onItemsError applies them.
            if (outSourceReady || !autoLoad) {
                insertOutSourceItems(outSourceList)
                applyResults()
            }

            if(hasRateUsItem){
                // When the dialog flag turns true, the first entry is removed, which is the
                // rate-us row only while hasRateUsItem holds.
                dialogViewModel.flag.observe(this,{ bool ->
                    if(bool){
                        items.removeAt(0)
                        adapter?.notifyItemRemoved(0)
                    }
                })
            }


        }
    }

    /**
     * Acts only while the fragment is added and visible, because navigation needs a live
     * NavController. A null error goes to generalError.
     */
    override fun onProfileError(error: VolleyError?) {
        if (isVisible && isAdded) {
            val code = error?.networkResponse?.statusCode

            when {
                error is NoConnectionError -> {
                    findNavController().navigate(R.id.connectionError)
                }
                // A 504 response and a Volley timeout both open the same timeout dialog.
                code == 504 || error is TimeoutError -> {
                    findNavController().navigate(R.id.timeOutDialogue)
                }
                else -> findNavController().navigate(R.id.generalError)
            }
        }
    }

    /**
     * Same routing as onProfileError, except a 503 status is checked first and opens the
     * maintenance dialog.
     */
    override fun onMapError(error: VolleyError?) {

        if (!isAdded || !isVisible) return

        if(error?.networkResponse?.statusCode == 503){
            findNavController().navigate(R.id.serverMainteneanceDialog)
            return
        }

        when {
            error is NoConnectionError -> {
                findNavController().navigate(R.id.connectionError)
            }
            error?.networkResponse?.statusCode == 504 || error is TimeoutError -> {
                findNavController().navigate(R.id.timeOutDialogue)
            }
            else -> findNavController().navigate(R.id.generalError)
        }
    }

    /**
     * Picks the lock state and reveals the list. It must run after items has its final contents,
     * since it reports all of them as inserted from position 0.
     */
    private fun applyResults() {

        ensureRemoteConfig()
        val countOfSearches = SearchResultFragArgs.fromBundle(requireArguments()).searchCount
        var situation = UnlockState.NOT_LOCKED

        if (isAdded) {

            // Expects a JSON object keyed by search count. With {"3":1} and searchCount 3, the
            // state is PREMIUM; with value 0 it is REWARDED_AD; a missing key or other value
            // leaves NOT_LOCKED.
            val searchStatesJSON =  mFireBaseRemoteConfig.getString("search_states_android")
            val context = requireActivity()
            val securePrefs = SecurePrefs(context)

            val searchStates =  JSONObject(searchStatesJSON)
            // Subscribers with the stored value 1 always get NOT_LOCKED.
            if(securePrefs.readValue(securePrefs.subscribedTag).parseValue()!=1){
                if (searchStates.has(countOfSearches.toString())){
                    if(searchStates.getInt(countOfSearches.toString()) == 0){
                        situation = UnlockState.REWARDED_AD
                    } else if(searchStates.getInt(countOfSearches.toString()) == 1){
                        situation = UnlockState.PREMIUM
                    }
                }
            }
        }

        locked = situation
        adapter?.situation = situation
        adapter?.notifyItemRangeInserted(0, items.size)
        progressBar?.let {
            it.visibility= View.GONE
            recyclerView?.visibility= View.VISIBLE
        }

    }

    /**
     * Stores the list for a later merge. If profiles are already in, it merges now; if the vector
     * server is disabled, it shows the out-source items alone.
     */
    override fun onItemsLoaded(arrayList: ArrayList<OutSourceData>) {

        Log.d("OutSource", " Size : ${arrayList.size}")
        Log.d("OutSource", " Size : ${items.size}")

        outSourceList = arrayList
        outSourceReady = true

        if(localResultsReady){
            insertOutSourceItems(arrayList)
            Log.d("OutSource", " Size : ${items.size}")
        } else{
            // With the vector server on, profiles are still on the way; onProfilesLoaded sees
            // outSourceReady and does the merge.
            if(mFireBaseRemoteConfig.getBoolean("isVKServerEnabled")){
                return
            }
            items.clear()
            items.addAll(arrayList)
        }

        applyResults()

    }

    override fun onItemsError(error: VolleyError?) {
        Log.d("OutSource", "Out Source error")
        // On failure, whatever out-source list was stored before is merged, and it may be empty;
        // profiles that arrive later are shown at once.
        outSourceReady = true
        if(localResultsReady){
            insertOutSourceItems(outSourceList)
            Log.d("OutSource", " Size : ${items.size}")
            applyResults()
        }
    }

    /**
     * The range 0 until items.size is fixed at the starting size, so insertions never reach the
     * tail. Without the rate-us row, four profiles become p0,p1,o0,p2,p3, and index 5 is never
     * visited.
     */
    private fun insertOutSourceItems(arrayList: ArrayList<OutSourceData>) {

        // Place one out-source item after every two results; the rate-us item at the top is not counted
        var index = if (hasRateUsItem) 0 else -1
        val gap = 3
        var pos = 0

        for (i in 0 until items.size) {
            if (gap + index == i) {
                // Once the out-source list runs out, index stops moving, so no further inserts
                // match.
                if (arrayList.size > pos) {
                    items.add(i, arrayList[pos])
                    pos++
                    index = i
                }
            }
        }
    }

    /**
     * Creates the handler and config only once; later calls do nothing.
     */
    private fun ensureRemoteConfig() {
        if (remoteConfigHandler == null) {
            remoteConfigHandler = RemoteConfigHandler()
            mFireBaseRemoteConfig = remoteConfigHandler!!.GetConfigInstance()
        }
    }

    /**
     * Turns matched ids into a comma-separated list and requests those profiles. The parser gets
     * the unsorted map of match rates.
     */
    override fun onMapLoaded(responseCode: Int, matchRatesById: HashMap<String, String>) {
        Log.d("Network_ZenviLin","VK Ids Fetched Size : "+matchRatesById.keys.size)
        if (isAdded) {
            val searchSession = SearchSession(requireActivity(),this)
            val sortedMap = matchRatesById.toSortedMap(NameComparator())
            val language = Locale.getDefault().language.lowercase(Locale.getDefault())
            // Any device language other than Russian asks for English profile data.
            val profileLanguage = if (language != "ru") "en" else "ru"
            Log.d("Network_ZenviLin", "VKIds Map Size : " + sortedMap.size + " in network response")
            // Join the sorted ids into a comma separated list
            var ids = ""
            for ((key, value) in sortedMap) {
                Log.i("VOLLEY_TAG", "Key : $key Value : $value")
                // Builds "a,b," for keys a and b. The trailing comma is cut below.
                ids = "$ids$key,"
            }
            // With no ids there are no profiles to ask VK for.
            if (ids.isEmpty()) return onProfilesLoaded(ArrayList())
            // Fills the resource's format with the language and the ids minus their trailing
            // comma, for example "a,b," becomes "a,b".
            val url = searchSession.activity.getString(R.string.vk_get_profiles, profileLanguage, ids.substring(0, ids.length - 1))
            val request = JsonObjectRequest(Request.Method.POST, url, null,
                UserListParser(searchSession, matchRatesById), ErrorAnalyticsListener(searchSession))
            request.setShouldCache(false)
            // As in onCreate, a negative retry count sends the request once with no retry.
            request.setRetryPolicy(DefaultRetryPolicy(0, -1, 1.0f))
            RequestManager.getInstance(searchSession.activity).addToQueue(request)
        }
    }
}
