/*
 * Shows the home screen: a three-column image grid filled by a gallery view model, plus entry
 * points for picking an image, taking a photo, settings, the pro screen and previous searches. On
 * each resume, if read-storage permission is held, it shows a progress state, re-attaches
 * observers to the view model's image list, loading flag and count, and asks the view model for
 * images from a cursor index stored in secure preferences. A picked or captured image comes back
 * through onActivityResult, which navigates to the search destination with the image URI as a
 * string. The binding and adapter exist only between onCreateView and onDestroyView.
 */
package com.zalrirel.zenvilin.MainActivityFragments

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager

import app.gallery.GalleryAdapter
import app.core.main.databinding.FragmentMainBinding
import app.address.Address
import app.gallery.model.GalleryImageDataModel
import app.gallery.model.GalleryViewModel
import app.zenvilin.search.CursorIndexObserver
import app.zenvilin.search.ImageFetchObserver
import app.zenvilin.search.ImagesObserver
import app.zenvilin.search.MainToSearchDirections
import app.userprefs.RemoteConfigHandler
import app.userprefs.SecurePrefs

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import com.zalrirel.zenvilin.R

import io.realm.Realm
import io.realm.RealmResults
import io.realm.kotlin.where

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.Default
import kotlinx.coroutines.SupervisorJob

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The fragment is its own click listener, and onClick tells views apart by comparing ids against
 * the binding, so clicks must arrive while a view exists.
 */
class HomeFragment : Fragment(), View.OnClickListener {

    /**
     * Set in onCreateView and cleared in onDestroyView; every !! access outside that window
     * throws.
     */
    private var binding: FragmentMainBinding? = null
    /**
     * Rebuilt over galleryPhotos in each onCreateView and nulled in onDestroyView, so holders must
     * expect null between views.
     */
    @JvmField var galleryAdapter: GalleryAdapter? = null

    /**
     * Content URI of the file the camera was told to write into, kept until the capture result
     * arrives so it can stand in when the result intent carries no URI.
     */
    private var cameraImageUri: Uri? = null

    /**
     * Created lazily in onResume, and only when read permission is held.
     */
    private var preferenceManager: SecurePrefs? = null

    /**
     * Assigned only when remoteConfigHandler is still null, so it is set once per fragment
     * instance, in the first onCreateView, before it is read there.
     */
    lateinit var mFireBaseRemoteConfig: FirebaseRemoteConfig


    var remoteConfigHandler: RemoteConfigHandler? = null


    /*Permission String Array*/
    private val readStoragePermissions = arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * hasPermissions needs every entry of an array granted, so each array is checked as a whole.
     */
    private val cameraPermissions = arrayOf<String>(Manifest.permission.CAMERA)

    /*Request Codes*/
    private val GALLERY_REQUEST_CODE = 1022
    /**
     * CAMERA_REQUEST_CODE is used only for the permission request; the capture itself returns
     * under captureRequestCode.
     */
    private val CAMERA_REQUEST_CODE = 2022

    /*Photo Lists*/
    @JvmField val galleryPhotos = ArrayList<GalleryImageDataModel>()
    /**
     * Filled in onCreate with one entry per stored Address record.
     */
    private val selectedPhotos = ArrayList<GalleryImageDataModel>()
    /**
     * Request code of the capture intent, matched in onActivityResult; it differs from both
     * permission codes.
     */
    private val captureRequestCode = 22
    companion object {
        const val NO_FLAG = 0
    }

    /**
     * Obtained when the fragment is constructed, on the constructing thread.
     */
    private val realm = Realm.getDefaultInstance()
    /**
     * Holds every Address record; re-queried in onCreate.
     */
    private var facePhotoListInDB : RealmResults<Address>



    /*ViewModel*/
    private val viewModel : GalleryViewModel by viewModels()

    /**
     * With a SupervisorJob, a failing child coroutine does not cancel the others; the scope runs
     * on the Default dispatcher.
     */
    private val job = SupervisorJob()
    private val coroutineScope = CoroutineScope(Default + job)


    init {
        // Gives the property its first value, since it is declared without one.
        facePhotoListInDB = realm.where<Address>().findAll()
    }


    override fun onResume() {
        super.onResume()


        // Safe call, because findViewById returns null when the activity has no such toolbar.
        requireActivity().findViewById<Toolbar>(R.id.activity_toolbar)?.visibility = View.GONE
        val prefs = SecurePrefs(requireActivity())
        // A stored subscribed value that parses to 1 shows the pro title; anything else, 0 for
        // example, shows the app name.
        binding!!.mainToolbarTitle.setText(getString(if (prefs.readValue(prefs.subscribedTag).parseValue() == 1) R.string.zenvilin_pro else R.string.app_name))



        // Without read permission nothing is loaded here, and the grid keeps the state set in
        // onCreateView.
        if (hasPermissions(requireContext(), readStoragePermissions) ) {
            if (preferenceManager == null) preferenceManager = SecurePrefs(requireActivity())
            Log.d("Images", "On SyncronizeDBWithGalery")
            showLoadingState()
            // These observers use the fragment as lifecycle owner and are added on every resume
            // while read permission is held, in place of those of the resume before.
            viewModel.imageList.removeObservers(this)
            viewModel.loading.removeObservers(this)
            viewModel.count.removeObservers(this)
            viewModel.imageList.observe(this, ImagesObserver(this))
            viewModel.loading.observe(this, ImageFetchObserver(this))
            SecurePrefs(requireActivity()).run {
                viewModel.count.observe(this@HomeFragment, CursorIndexObserver(this))
                // GetImages resumes the image fetch from the stored cursor index.
                val lastCursorIndex = readValue(cursorLastPositionTag).parseValue()
                viewModel.GetImages(lastCursorIndex)
            }
        }
    }

    /**
     * INVISIBLE keeps the grid's layout space while the progress indicator shows; the permission
     * prompt view is hidden.
     */
    private fun showLoadingState(){
        binding?.apply {
            galeryRv.visibility = View.INVISIBLE
            view2.visibility = View.GONE
            imageLoadProgress.visibility = View.VISIBLE
        }
    }

    /**
     * Public, so code outside this class that holds the fragment can switch to the grid once
     * images are in.
     */
    fun showGalleryState(){
        binding?.apply {
            galeryRv.visibility = View.VISIBLE
            imageLoadProgress.visibility = View.GONE
            view2.visibility = View.GONE
        }
    }

    /**
     * Does nothing when no activity can handle the capture intent or the target file cannot be
     * created.
     */
    private fun launchCamera(){
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            takePictureIntent.resolveActivity(requireContext().packageManager)?.also {
                val photoFile : File? = try {
                    createImageFile()
                } catch (ex: IOException){
                    //e.message manasına gelecek exception classını kontrol et
                    ex.printStackTrace()
                    Log.d("Realm", "Hata" + ex.message)
                    // A failed file creation yields null, which stops the launch below.
                    null
                }
                photoFile?.also {
                    // FileProvider.getUriForFile only accepts an authority that matches a provider
                    // declared for the app.
                    val photoUri = FileProvider.getUriForFile(requireContext(), "com.zalrirel.zenvilin.fileprovider", it)
                    cameraImageUri = photoUri
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                    startActivityForResult(takePictureIntent, captureRequestCode)
                }
            }
        }
    }


    /**
     * Results other than RESULT_OK are ignored. Navigation runs only while main_fragment is the
     * current destination, because the directions action belongs to that destination.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("Realm", "On Activity Result" )
        if (resultCode == RESULT_OK ){
            Log.d("Realm", "On Activity Result OK" )
            // Result of the ACTION_GET_CONTENT chooser started from onClick; its URI is passed on
            // as a string.
            if (requestCode == GALLERY_REQUEST_CODE && data != null) {
                val selectedSingleImageUri = data.data
                Log.d("Realm", "Seçilen Foto : " + selectedSingleImageUri )
                //Burada Uri ilan ediyoruz sadece herhangi bir Class ifadesi yok
                if (findNavController().currentDestination?.id == R.id.main_fragment) findNavController().navigate(MainToSearchDirections(selectedSingleImageUri.toString(),false))

            }

            // When the camera was given EXTRA_OUTPUT, the result intent may be null or carry no
            // URI, so the stored cameraImageUri is used instead.
            if (requestCode == captureRequestCode){

                var imgBitmap : Bitmap? = null
                var saveUri : Any? = null
                if (data != null) {
                    saveUri = data.data
                    // The thumbnail bitmap from the "data" extra is only logged.
                    imgBitmap = data.extras?.get("data") as Bitmap?
                }
                if (saveUri == null)saveUri = cameraImageUri
                //Burada URI veya biteçyon ilan ediyoruz temelde aynı şey üstüne hiçbir ifade yok burada
                if (findNavController().currentDestination?.id == R.id.main_fragment) findNavController().navigate(MainToSearchDirections(saveUri.toString(),false))
                Log.d("Realm", "Çekilen Foto : " + imgBitmap )
                Log.d("Realm", "Çekilen Foto Uri: " + saveUri )

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("Realm", "On Create" )
        // Re-queries all Address records so selectedPhotos below is built from current data.
        facePhotoListInDB = realm.where<Address>().findAll()
        Log.d("Realm", "Found Face List Size in On Create : ${facePhotoListInDB.size}" )
        // Each record's address string is parsed into a Uri for its model.
        for (element in facePhotoListInDB ) selectedPhotos.add(GalleryImageDataModel(Uri.parse(element?.address)))
    }


    override fun onClick(v: View?) {
        // view2 gets this listener only while read permission is missing, so a click here asks for
        // it.
        if (v?.id == binding!!.view2.id)
            requestGalleryPermission()
        if (v?.id == binding!!.galleryCl.id){
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            // The chosen image returns under GALLERY_REQUEST_CODE to onActivityResult.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY_REQUEST_CODE)
        }
        if (v?.id == binding!!.cameraCl.id){
            // Without camera permission, the camera launches later from onRequestPermissionsResult
            // once it is granted.
            if (!hasPermissions(requireContext(), cameraPermissions)) requestCameraPermission()
            else launchCamera()
        }

        if (v?.id == binding!!.toolbarTitle.id) findNavController().navigate(R.id.settingsFragment)

        if (v?.id == binding!!.proText.id) findNavController().navigate(R.id.proFrag)


        if (v?.id == binding!!.previousCl.id) {
            val prefs = SecurePrefs(requireActivity())
            Log.d("Preference", " Situation" + prefs.readValue(prefs.subscribedTag).value)
            prefs.run {
                // A user id that parses to 0 goes to userNotFoundDialog; a non-zero id with
                // subscribed value 1 goes to previousSearches; any other subscribed value goes to
                // the premium dialogue.
                val navigationId =
                    if (readValue(userIdTag).parseValue() != 0)
                        if (readValue(subscribedTag).parseValue() == 1)
                            R.id.previousSearches
                        else R.id.previousSearchPremiumDialogue
                    else R.id.userNotFoundDialog

                findNavController().navigate(navigationId)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        binding = FragmentMainBinding.inflate(inflater, container, false)
        val view = binding!!.root

        // The handler outlives the view, so a recreated view reuses the same config instance.
        if (remoteConfigHandler == null) {
            remoteConfigHandler = RemoteConfigHandler()
            mFireBaseRemoteConfig = remoteConfigHandler!!.GetConfigInstance()
        }

        // When orderFirstMode is true, the pro entry point is hidden.
        if (mFireBaseRemoteConfig.getBoolean("orderFirstMode")) binding!!.proText.visibility = View.GONE

        // The adapter wraps galleryPhotos itself, so images already loaded survive view
        // recreation.
        galleryAdapter = GalleryAdapter(requireContext(), galleryPhotos)


        binding!!.galleryCl.setOnClickListener(this)
        binding!!.cameraCl.setOnClickListener(this)
        binding!!.previousCl.setOnClickListener(this)
        binding!!.toolbarTitle.setOnClickListener(this)
        binding!!.proText.setOnClickListener(this)
        binding!!.galeryRv.layoutManager = GridLayoutManager(context, 3)
        binding!!.galeryRv.adapter = galleryAdapter


        // With permission held, an empty list shows the loading state, and a filled one shows the
        // grid at once.
        if (!hasPermissions(requireContext(), readStoragePermissions)) binding!!.view2.setOnClickListener(this)
        else {
            if (galleryPhotos.size == 0) showLoadingState()
            else showGalleryState()
        }


        return view
    }

    /**
     * Drops view references so they are not kept past the view's lifetime; onCreateView creates
     * them again.
     */
    override fun onDestroyView() {
        Log.d("Realm", "On Destrow View" )
        galleryAdapter = null
        binding = null

        super.onDestroyView()
    }


    //Permission Handling
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The first entry of grantResults is the result of the single permission each request asks
        // for.
        when (requestCode) {
            GALLERY_REQUEST_CODE -> grantResults.firstOrNull()

            // An empty result array, as from a cancelled request, gives null and nothing is
            // launched.
            CAMERA_REQUEST_CODE -> grantResults.firstOrNull()?.let {
                if (it == PackageManager.PERMISSION_GRANTED) launchCamera()
            }

        }

    }

    /**
     * Creates the file under the app's external Pictures directory, named from a timestamp down to
     * the second; createTempFile adds random characters, so two captures in the same second get
     * different names.
     */
    @Throws(IOException::class) private fun createImageFile() : File {
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // When this directory is null, createTempFile falls back to the default temp-file
        // directory.
        val storageDir: File? = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return  File.createTempFile("JPEG_${timeStamp}_",".jpg", storageDir).apply { Log.d("Realm", "Adres olu;turuldu ? " + absolutePath) }
        }



    /**
     * Answers arrive in onRequestPermissionsResult under the matching request code.
     */
    private fun requestCameraPermission() = requestPermissions(cameraPermissions, CAMERA_REQUEST_CODE)
    private fun requestGalleryPermission() = requestPermissions(readStoragePermissions, GALLERY_REQUEST_CODE)


    /**
     * True only when each listed permission is granted; an empty array gives true.
     */
    private fun hasPermissions(context: Context, permissionStringArray : Array<String>) : Boolean = permissionStringArray.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
}
