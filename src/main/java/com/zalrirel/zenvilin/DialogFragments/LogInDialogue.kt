/*
 * Shows a login prompt dialog that offers VK and Google sign-in. `onResume` sizes the window to
 * six-sevenths of the screen width over a transparent background. `onCreateView` inflates the
 * layout, binds the lateinit views, loads the image with Glide and fills the texts from string
 * resources, then wires the three click listeners. Each button dismisses the dialog first and then
 * hands off. VK goes to the VK SDK login. Google goes straight to the host activity when an
 * account is cached, and otherwise opens the Google sign-in screen, whose result returns to the
 * host activity.
 */
package com.zalrirel.zenvilin.DialogFragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment

import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKScope

import com.bumptech.glide.Glide
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.zalrirel.zenvilin.R
import com.zalrirel.zenvilin.activities.OpeningFirstTimeActivity


class LogInDialogue : AppCompatDialogFragment() {

    /**
     * These are bound in `onCreateView`, and reading any of them before that call throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var  logInWithGoogle : Button
    lateinit var  logInWithVK : Button
    lateinit var  closeIcon : ImageView
    lateinit var  loginImage : ImageView
    lateinit var  loginTitle : TextView
    lateinit var  loginText : TextView

    /**
     * This code goes with the Google sign-in intent. The activity, not this fragment, starts the
     * request, so the activity's result handler is the one that sees this value.
     */
    private val requestCode = 1308




    override fun onResume() {
        super.onResume()
        val width = requireContext().resources.displayMetrics.widthPixels
        Log.d("Dialog", "On Resume Called")
        // Integer math: on a 1080 px wide screen the dialog gets 1080 * 6 / 7 = 925 px wide, and
        // its height follows the content.
        dialog?.window?.setLayout(width * 6 / 7, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A transparent window background means only the inflated layout's own background is
        // drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.login_dialog_layout, container, false)

        logInWithGoogle = view.findViewById(R.id.login_with_google_button)
        closeIcon = view.findViewById(R.id.login_close_ion)
        loginImage = view.findViewById(R.id.login_image)
        loginTitle = view.findViewById(R.id.login_title)
        loginText = view.findViewById(R.id.login_text)
        logInWithVK = view.findViewById(R.id.login_with_vk_button)



        Glide.with(requireContext()).load(R.drawable.unlock_premium).into(loginImage)


        loginTitle.text = getString(R.string.log_in)
        loginText.text = getString(R.string.log_in_dialogue_text)
        logInWithGoogle.text = getString(R.string.login_with_google)
        logInWithVK.text = getString(R.string.log_in_with_vk_button)

        logInWithVK.setOnClickListener{

            dismiss()

            // The login is started on the host activity with wall, photos and email scopes, so any
            // result handling belongs to that activity rather than this dialog.
            VK.login(requireActivity(), arrayListOf(VKScope.WALL, VKScope.PHOTOS, VKScope.EMAIL))
        }

        logInWithGoogle.setOnClickListener{
            dismiss()

            // This returns null when no Google account has signed in through the app yet, and that
            // null selects the sign-in branch below.
            val account = GoogleSignIn.getLastSignedInAccount(requireContext())

            // A cached account skips the sign-in screen. The host must be
            // `OpeningFirstTimeActivity`, or the cast throws `ClassCastException`.
            if(account != null){
                (requireActivity() as OpeningFirstTimeActivity).handleGoogleAccount(account)
            }
            else {
                // Default sign-in options plus an ID token for the web client id and the email scope
                val webClientId = getString(R.string.default_web_client_id)
                val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(webClientId)
                        .requestEmail()
                        .build()

                val mGoogleSignInClient = GoogleSignIn.getClient(requireContext(), gso)
                val signInIntent = mGoogleSignInClient.getSignInIntent()

                // This is started on the activity so the result arrives in its `onActivityResult`
                // with request code 1308, after this dialog has already been dismissed.
                requireActivity().startActivityForResult(signInIntent, requestCode)

                Log.d("Realm", "Sign in google")
            }

        }

        closeIcon.setOnClickListener{
            dismiss()
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
