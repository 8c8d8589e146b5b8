/*
 * Tells the user that no account was found and offers Google or VK sign-in from a dialog fragment.
 * onCreateView fills error_dialog_layout with the no-user texts, turns its two buttons into Google
 * and VK sign-in buttons, and wires them and the close icon to UserNotFoundClickListener with
 * indices 0, 1 and 2. Each click dismisses the dialog first. The sign-in flows are then started
 * from the host activity, so their results reach that activity rather than this fragment.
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
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.zalrirel.zenvilin.R
import com.zalrirel.zenvilin.activities.MainActivity

import app.auth.signup.GoogleSignUp

class UserNotFoundDialog : AppCompatDialogFragment() {

    lateinit var log_in_with_google: Button
    lateinit var log_in_with_vk: Button
    lateinit var errorCloseIcon: ImageView
    lateinit var errorImg: ImageView

    lateinit var error_title: TextView
    lateinit var errorText: TextView

    /**
     * This request code is sent with the Google sign-in intent so the host activity can tell that
     * result apart from others.
     */
    private val SIGN_IN_REQUEST_CODE = 1308

    override fun onResume() {
        super.onResume()
        // The sizing matches the other dialogs: a 720 px wide screen gives 720*6/7 = 617 px.
        val width = requireContext().resources.displayMetrics.widthPixels
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        Log.d("Dialog", "On Resume Called")
        val window = dialog?.window
        // dialog takes 6/7 of the screen width
        window?.setLayout(width * 6/7, height)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = LayoutInflater.from(requireContext())
                .inflate(R.layout.error_dialog_layout, container, false)

        log_in_with_google = view.findViewById(R.id.error_ok_button)
        log_in_with_vk = view.findViewById(R.id.error_ok_alt_button)
        errorCloseIcon = view.findViewById(R.id.error_close_icon)
        errorImg = view.findViewById(R.id.error_img)
        error_title = view.findViewById(R.id.error_title)
        errorText = view.findViewById(R.id.error_text)


        Glide
                .with(requireContext())
                .load(R.drawable.ic_update_warning)
                .into(errorImg)


        error_title.text = getString(R.string.no_user_title)
        errorText.text = getString(R.string.no_user_text_message)

        log_in_with_google.text = getString(R.string.login_with_google)
        log_in_with_vk.text = getString(R.string.log_in_with_vk_button)
        // The button is forced visible because this dialog uses the layout's second button,
        // whatever that button's default visibility is.
        log_in_with_vk.visibility = View.VISIBLE

        log_in_with_google.setOnClickListener(UserNotFoundClickListener(0, this))
        log_in_with_vk.setOnClickListener(UserNotFoundClickListener(1, this))
        errorCloseIcon.setOnClickListener(UserNotFoundClickListener(2, this))

        return view

    }

    class UserNotFoundClickListener(private val index: Int, private val owner: Any) : View.OnClickListener {
        override fun onClick(view: View?) {
            when (index) {
                0 -> {

                    (owner as UserNotFoundDialog).dismiss()

                    // The cast on the line above smart-casts owner, so from here on owner is used
                    // as UserNotFoundDialog. If a Google account is already signed in, the sign-in
                    // screen is skipped.
                    val account = GoogleSignIn.getLastSignedInAccount(owner.requireContext())

                    if(account != null) {
                        // The host activity is cast to MainActivity and passed to GoogleSignUp
                        // twice, so any other host throws ClassCastException.
                        val activity = owner.requireActivity() as MainActivity
                        val authHandler = GoogleSignUp(activity, activity)

                        authHandler.createUserWithGoogle(account)

                    } else {

                        // With no cached account, the code requests an ID token for the default
                        // web client id plus the email address, then launches Google's sign-in
                        // screen from the activity.
                        val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestIdToken(owner.getString(R.string.default_web_client_id))
                                .requestEmail()
                                .build()

                        val googleSignInClient: GoogleSignInClient = GoogleSignIn.getClient(owner.requireContext(), gso)

                        val signInIntent = googleSignInClient.getSignInIntent()
                        owner.requireActivity().startActivityForResult(signInIntent, owner.SIGN_IN_REQUEST_CODE)

                        Log.d("Realm", "Sign in google")

                    }
                }
                1 -> {
                    (owner as UserNotFoundDialog).dismiss()
                    // VK login is started from the activity with the wall, photos and email
                    // scopes, and its result also goes to the activity.
                    VK.login(owner.requireActivity(), arrayListOf(VKScope.WALL, VKScope.PHOTOS, VKScope.EMAIL))

                }
                // The close icon only dismisses the dialog and starts no sign-in.
                2 -> {

                    (owner as UserNotFoundDialog).dismiss()
                }

                else -> throw NullPointerException()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
