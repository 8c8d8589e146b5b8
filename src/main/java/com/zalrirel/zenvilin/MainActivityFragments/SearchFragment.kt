/*
 * Runs one face search on a photo passed in through the navigation arguments, and routes every
 * outcome to a result screen or a dialog. A button click hands this fragment as the callback to
 * SimpleSearchLimitChecker. In onSearchCountLoaded the fragment weighs suspension, restriction,
 * subscription and a remote-config search limit, then encodes the photo and passes it to
 * ProcessFaceRequest. The face-processing callbacks then either go to the results with the encoded
 * photo kept in deferredValue, or open a dialog and reset the motion layout. The shared fields are
 * set across these steps in that order: motionLayout on click, searchCount and deferredValue on
 * count load, and both are read when the face result arrives.
 */
package com.zalrirel.zenvilin.MainActivityFragments

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.Fragment
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavDirections
import androidx.navigation.fragment.NavHostFragment
import app.zenvilin.search.SearchFragmentArgs
import app.zenvilin.search.SearchFragmentDirections
import com.android.volley.NoConnectionError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.zalrirel.zenvilin.R
import billing.callback.ParseCallback
import billing.callback.StatsCallback
import app.auth.signup.ProcessFaceRequest
import com.zalrirel.zenvilin.handlers.SimpleSearchLimitChecker
import app.userprefs.RemoteConfigHandler
import app.userprefs.SecurePrefs
import kotlinx.coroutines.Dispatchers
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.io.ByteArrayOutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SearchFragment : Fragment(), ParseCallback, StatsCallback{

    private var motionLayout: MotionLayout? = null
    private var searchingText: TextView?=null
    /**
     * Holds the count from the latest onSearchCountLoaded, which is forwarded to the results
     * screen. The stored count is raised separately in SecurePrefs.
     */
    private var searchCount= 0

    /**
     * Set on the first count load only; remoteConfigHandler being null marks that it has not been
     * fetched yet.
     */
    private lateinit var remoteConfig: FirebaseRemoteConfig
    private var remoteConfigHandler: RemoteConfigHandler?= null

    override fun onResume() {
        super.onResume()

        // Shows the activity toolbar with the app name in the custom title view. The built-in
        // title is hidden so it does not duplicate the custom one, and the up arrow is enabled.
        val toolbar = requireActivity().findViewById<Toolbar>(R.id.activity_toolbar)
        toolbar?.visibility = View.VISIBLE
        requireActivity().findViewById<TextView>(R.id.toolbar_title).text= getString(R.string.app_name)
        (requireActivity() as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (requireActivity() as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    /**
     * The isAdded guard drops results that arrive after the fragment has left its activity, where
     * findNavController would fail.
     */
    override fun onFaceProcessError(error: VolleyError?) {
        if (isAdded){
            // 503 is checked before the error's type, so it always goes to the maintenance dialog.
            // 504 only takes effect when the error is neither NoConnectionError nor TimeoutError.
            if(error?.networkResponse?.statusCode==503){
                if (NavHostFragment.findNavController(this).currentDestination?.id == R.id.searchFragment) NavHostFragment.findNavController(this).navigate(R.id.serverMainteneanceDialog, null)
            }else{

                if (NavHostFragment.findNavController(this).currentDestination?.id == R.id.searchFragment) NavHostFragment.findNavController(this).navigate(
                    when (error) {
                        is NoConnectionError -> R.id.connectionError
                        is TimeoutError -> R.id.timeOutDialogue
                        else -> {
                            // With no networkResponse the status code is null, which falls to
                            // generalError.
                            when (error?.networkResponse?.statusCode) {
                                504 -> R.id.timeOutDialogue
                                else -> R.id.generalError
                            }
                        }
                    }, null
                )
            }
        }
    }

    override fun onSearchStarted() {

        // Resetting to 0 first makes the jump to the end state happen even when a previous search
        // left the layout at 1.
        motionLayout?.setProgress(0f)
        motionLayout?.setProgress(1f)
        val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.alpha_anim)
        searchingText?.text=getString(R.string.searching_text)
        searchingText?.startAnimation(animation)
    }

    /**
     * The result code picks the outcome: 1 goes to the results, 2 to 7 map to specific dialogs, 8
     * and up go to the general error, and 0 or negative codes only reset the animation.
     */
    override fun onFaceProcessed(resultCode: Int, array: DoubleArray, croppedImageURL: String) {
        if (isAdded){
            Log.d("VOLLEY_TAG", "Result Code $resultCode ")
            Log.d("VOLLEY_TAG", "cropped Image Url $croppedImageURL ")

            when (resultCode) {
                1 -> {

                    // The navigation action takes a FloatArray, so each double is narrowed to a
                    // float in turn.
                    val results = FloatArray(array.size)

                    for (i in array.indices) {
                        results[i] = array[i].toFloat()
                    }

                    // waits for the encoded photo started in onSearchCountLoaded
                    val actionSearchFragmentToSearchResultFrag: NavDirections = runBlocking {
                        // Both loading paths in onSearchCountLoaded complete deferredValue before
                        // processImage is called.
                        SearchFragmentDirections.actionSearchFragmentToSearchResultFrag(results, croppedImageURL, searchCount, true, deferredValue.await())
                    }

                    val securePrefs= SecurePrefs(requireActivity())
                    // A stored count with no int value reads as 0. The count goes up by one only
                    // for result code 1.
                    val searchCountIndex= securePrefs.readValue(securePrefs.searchCountTag).parseValue()
                    securePrefs.saveInt(securePrefs.searchCountTag, (searchCountIndex+1))

                    // The analytics property is read back after saving, so it carries the
                    // incremented count.
                    FirebaseAnalytics.getInstance(requireContext()).setUserProperty("search_count", securePrefs.readValue(securePrefs.searchCountTag).value)

                    // Navigating only while this fragment is the current destination keeps a late
                    // or repeated callback from navigating twice.
                    if (NavHostFragment.findNavController(this).currentDestination?.id == R.id.searchFragment) NavHostFragment.findNavController(this).navigate(actionSearchFragmentToSearchResultFrag)
                }

                in 2..7 -> {


                    motionLayout?.setProgress(0f)


                    if (NavHostFragment.findNavController(this).currentDestination?.id == R.id.searchFragment) NavHostFragment.findNavController(this).navigate(
                        when {
                            // For example, code 3 gives the no-face dialog and code 2, having no
                            // case of its own, gives generalError.
                            resultCode == 3 -> {
                                R.id.noFaceDetectedDialogue
                            }
                            resultCode == 7 -> {
                                R.id.updateRequiredDialogue
                            }
                            resultCode == 6 -> {
                                R.id.userNotFoundDialog
                            }
                            resultCode == 5 || resultCode == 4 -> {
                                R.id.imageCorruptedDialogue
                            }

                            else -> R.id.generalError
                        }
                        ,
                        null
                    )

                }

                in 8..Int.MAX_VALUE -> {

                    motionLayout?.setProgress(0f)


                    if (NavHostFragment.findNavController(this).currentDestination?.id == R.id.searchFragment) NavHostFragment.findNavController(this).navigate(
                            R.id.action_searchFragment_to_generalError, Bundle())

                }

                else -> {

                    motionLayout?.setProgress(0f)

                }

            }
        }
    }

    /**
     * Unlike the other callbacks, this one has no isAdded check before navigating.
     */
    override fun onUserMissing() {
        Log.d("VOLLEY_TAG", "Whyyyy  not works")
        // transitionToStart animates back, and setProgress(0f) then snaps the layout to the start
        // at once.
        motionLayout?.transitionToStart()
        motionLayout?.setProgress(0f)
        if (NavHostFragment.findNavController(this).currentDestination?.id == R.id.searchFragment) NavHostFragment.findNavController(this).navigate(
            R.id.action_searchFragment_to_userNotFoundDialog, Bundle())

    }

    /**
     * Holds the Base64 JPEG of the search photo. It is assigned in onSearchCountLoaded and awaited
     * in onFaceProcessed, so it must be set before a code-1 result is handled.
     */
    private lateinit var deferredValue: Deferred<String>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_search, container, false)
        // Shows the chosen photo as a preview, center-cropped with corners rounded by 50 pixels.
        val imgView= rootView.findViewById<ImageView>(R.id.will_be_search_photo)

        val glide= Glide.with(requireContext())
        // The Safe Args arguments carry the image URI string and the fromFarSource flag, and
        // requireArguments throws if the fragment was opened with no arguments.
        val args = SearchFragmentArgs.fromBundle(requireArguments())
        val parsedUri: String = args.imageUri

        val inputUri= Uri.parse(parsedUri)

        glide.load(inputUri)
            .transform(CenterCrop(), RoundedCorners(50))
            .into(imgView)

        val searchBtn= rootView.findViewById<Button>(R.id.search_button)
        searchingText= rootView.findViewById(R.id.Searching)

        searchBtn.setOnClickListener {

            // motionLayout is assigned only here, so callbacks that arrive before the first click
            // find it null and their animation calls do nothing.
            motionLayout=rootView.findViewById(R.id.search_motion)

            //checking if user can make a search
            val simpleSearchLimitChecker= SimpleSearchLimitChecker(requireActivity(), this)

            simpleSearchLimitChecker.check()

            FirebaseAnalytics.getInstance(requireContext()).logEvent("Search_Button_Clicked", Bundle())


        }

        return rootView
    }

    @Throws(ParseException::class)
    override fun onSearchCountLoaded(
        responseCode: Int?,
        searchCount: Int,
        suspended: Int,
        restriction_active: Int,
        registration_date: String,
        today: String
    ) {

        // Any of the three outcomes below stops the search: suspension, restriction, or going over
        // the limit without a subscription.
        Log.d("VOLLEY_TAG", "Search Count Fetched : $responseCode")

        if (isAdded) {

            // Suspension is checked before restriction, so an account flagged as both sees the
            // suspended dialog.
            if (suspended == 1) {

                val animation = searchingText?.animation
                animation?.cancel()

                motionLayout?.setProgress(0f)

                NavHostFragment.findNavController(this).navigate(R.id.accountSuspendedDialogue, null)

            } else if (restriction_active == 1) {

                val animation = searchingText?.animation
                animation?.cancel()

                motionLayout?.setProgress(0f)

                NavHostFragment.findNavController(this).navigate(R.id.accountRestrictedDialogue, null)

            } else {

                val securePrefs= SecurePrefs(requireActivity())

                // The parameter shadows the field, so the field has to be reached through this.
                this.searchCount= searchCount

                searchingText?.text=getString(R.string.detecting_face)

                Log.d("Search", "Search Count : $searchCount")


                if (remoteConfigHandler == null){
                    remoteConfigHandler= RemoteConfigHandler()
                    remoteConfig= remoteConfigHandler!!.GetConfigInstance()
                }

                // The format needs text like 2000-01-31 13:45:00. parse throws ParseException on
                // text it cannot read, which is what the annotation declares.
                val sdf= SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val regDate: Date = sdf.parse(registration_date)!!
                val regTime: Long= regDate.time

                val todayFormatted: Date = sdf.parse(today)!!
                val todayTime: Long = todayFormatted.time

                val difference= (todayTime - regTime)


                // Milliseconds in one day: 24 × 60 × 60 × 1000.
                val day=  86400000.toLong()

                // If the config gives 7 days, an account registered 10 days ago has a difference
                // of 864000000, which is more than 604800000, so it uses
                // daily_search_limit_android. At exactly 7 days the difference is not greater, so
                // the extended free limit still applies.
                val key = if (difference > (remoteConfig.getLong("extended_search_days_free_users") * day) )
                    "daily_search_limit_android" else "free_users_extended_limit"

                val limit= remoteConfig.getLong(key)

                // When orderFirstMode is on, any user whose subscribed value is not 1 goes to the
                // pro screen, even if still under the limit.
                val specialFlag = remoteConfig.getBoolean("orderFirstMode") && securePrefs.readValue(securePrefs.subscribedTag).parseValue() != 1


                if (specialFlag){

                    NavHostFragment.findNavController(this)
                        .navigate(R.id.action_searchFragment_to_proFrag, null)

                }else if (searchCount < limit || securePrefs.readValue(securePrefs.subscribedTag).parseValue() == 1) {


                    // fromFarSource picks which of the two image-loading paths below is used.
                    val fromFarSource: Boolean= SearchFragmentArgs.fromBundle(requireArguments()).fromFarSource

                    if (fromFarSource) {

                        val localUri = SearchFragmentArgs.fromBundle(requireArguments()).imageUri

                        // Glide.with(this) ties the load to this fragment's lifecycle.
                        val glide=Glide.with(this)

                        // This path starts processing from the Glide callback once the bitmap is
                        // ready, and keeps the encoded photo in deferredValue for the results.
                        glide.asBitmap().load(localUri).into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                val imgHandler = ProcessFaceRequest(requireActivity(), this@SearchFragment)
                                val encoded = encodeBitmap(resource)
                                // The Deferred is created already completed, so a later await
                                // returns the string at once.
                                deferredValue = CompletableDeferred(encoded)
                                imgHandler.processImage(encoded)
                            }

                            // The bitmap is not kept after onResourceReady, so there is nothing to
                            // release here.
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }
                        })
                    }else{

                        val actionSupervisorJob= SupervisorJob()
                        // submit().get() blocks until the bitmap is loaded, and Glide does not
                        // allow that on the main thread, so the load runs on the IO dispatcher.
                        val ioScope= CoroutineScope(Dispatchers.IO+actionSupervisorJob)
                        // The encoded image is kept in a Deferred so onFaceProcessed can await the
                        // same result later. A completed Deferred returns its value again without
                        // reloading.
                        deferredValue= ioScope.async {
                            val bitmap = Glide.with(requireContext()).asBitmap()
                                .load(SearchFragmentArgs.fromBundle(requireArguments()).imageUri)
                                .submit()
                                .get()
                            encodeBitmap(bitmap)
                        }

                        // This waits, without holding the main thread, until the image is loaded
                        // and encoded, then hands the string on.
                        lifecycleScope.launch(Dispatchers.Main) {
                            val imgHandler = ProcessFaceRequest(requireActivity(), this@SearchFragment)
                            imgHandler.processImage(deferredValue.await())
                        }

                    }

                } else {

                    // The animation is reset before the daily-limit dialog opens.
                    motionLayout?.setProgress(0f)

                    NavHostFragment.findNavController(this).navigate(
                        R.id.dailySearchLimit,
                        null
                    )
                }

            }

        }
    }

    /**
     * The view references are dropped with the view, and every later callback reaches them through
     * ?. so they become no-ops.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        searchingText = null
        motionLayout= null
    }

    override fun onNoFaceFound() {

        // The animation is reset even when the fragment is no longer added, because the call is
        // null-safe.
        motionLayout?.setProgress(0f)

        if (isAdded) {

            // Navigation happens only when the fragment is added, visible and still the current
            // destination.
            if (isVisible)
                if (NavHostFragment.findNavController(this).currentDestination?.id == R.id.searchFragment)
                    NavHostFragment.findNavController(this)
                    .navigate(R.id.action_searchFragment_to_noFaceDetectedDialogue, Bundle())
        }
    }


    fun encodeBitmap(photo: Bitmap) : String {

        // The longer side is scaled to 1024 pixels and the aspect ratio is kept. A 3000×2000 photo
        // gives scale 2.9297 and becomes 1024×682, since 682.67 is truncated. A 512×256 photo
        // gives scale 0.5 and is scaled up to 1024×512.
        val largerSide= if (photo.width > photo.height) photo.width else photo.height

        val scale= largerSide/1024f

        val bitmap = Bitmap.createScaledBitmap(photo, ((photo.width/scale).toInt()), ((photo.height/scale).toInt()), true)
        // 100 means no compression, the lower you go, the stronger the compression
        val stream = ByteArrayOutputStream()
        // JPEG quality 75 gives a smaller payload than full quality.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream)
        val imageBytes: ByteArray = stream.toByteArray()
        // Base64.DEFAULT inserts line breaks into the output, and the receivers of this string get
        // it in that form.
        return Base64.encodeToString(imageBytes, Base64.DEFAULT)
    }
}
