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

import b.a.a.a.b_2
import b.a.a.a.r.f_2
import b.e.b.b.b.a.d.c.a

import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.zalrirel.zenvilin.R
import com.zalrirel.zenvilin.activities.OpeningFirstTimeActivity

import g.t.h_2

import java.util.Objects

/**
 * Login prompt offering Google and VK sign-in. The host activity must be an
 * OpeningFirstTimeActivity, because the Google path casts to it.
 */
class LogInDialogue : AppCompatDialogFragment() {

    lateinit var  logInWithGoogle : Button
    lateinit var  logInWithVK : Button
    lateinit var  closeIcon : ImageView
    lateinit var  loginImage : ImageView
    lateinit var  loginTitle : TextView
    lateinit var  loginText : TextView

    /**
     * The sign-in result goes to the host activity under this code, so the activity's handler must
     * check the same value.
     */
    private val requestCode = 1308




    override fun onResume() {
        super.onResume()
        val width = requireContext().resources.displayMetrics.widthPixels
        Log.d("Dialog", "On Resume Called")
        // Sized here because the dialog window exists by onResume. The width is 6/7 of the screen,
        // so 1080 px gives 925 px after integer division.
        dialog?.window?.setLayout(width * 6 / 7, ViewGroup.LayoutParams.WRAP_CONTENT)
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



        b.c.a.b_2.f(requireContext()).l(R.drawable.unlock_premium).z(loginImage)


        loginTitle.text = getString(R.string.log_in)
        loginText.text = getString(R.string.log_in_dialogue_text)
        logInWithGoogle.text = getString(R.string.login_with_google)
        logInWithVK.text = getString(R.string.log_in_with_vk_button)

        logInWithVK.setOnClickListener{

            // dismiss() commits its removal asynchronously, so requireActivity() below still
            // resolves.
            dismiss()

            b_2.d(requireActivity(), arrayListOf(f_2.WALL, f_2.PHOTOS, f_2.EMAIL))
        }

        logInWithGoogle.setOnClickListener{
            dismiss()

            val account = h_2.k(requireContext())

            // When an account is returned, the sign-in screen is skipped and the account goes
            // straight to the activity.
            if(account != null){
                (requireActivity() as OpeningFirstTimeActivity).handleGoogleAccount(account)
            }
            else {
                // Default sign-in options plus an ID token for the web client id and the email scope
                val defaultOptions = GoogleSignInOptions.t
                HashSet<Scope>()
                HashMap<Int, a>()
                Objects.requireNonNull(defaultOptions, "null reference")
                // Copied into a new set so the changes below leave the defaults' own set
                // untouched.
                val scopes = HashSet(defaultOptions.e)
                val serverAuthCodeRequested = defaultOptions.h
                val forceCodeForRefreshToken = defaultOptions.i
                val serverClientId = defaultOptions.j
                val defaultAccount = defaultOptions.f
                val hostedDomain = defaultOptions.k
                val extensions = GoogleSignInOptions.C0(defaultOptions.l)
                val logSessionId = defaultOptions.m
                val webClientId = getString(R.string.default_web_client_id)
                b.e.b.b.c.a.l(webClientId)
                // This holds only when the defaults carry no server client id, or carry this same
                // one.
                b.e.b.b.c.a.f(serverClientId == null || serverClientId == webClientId, "two different server client ids provided")
                scopes.add(GoogleSignInOptions.p)
                if (scopes.contains(GoogleSignInOptions.s)) {
                    if (scopes.contains(GoogleSignInOptions.r)) {
                        scopes.remove(GoogleSignInOptions.r)
                    }
                }
                // p was just added, so scopes is never empty here, and q is always added.
                if (defaultAccount == null || !scopes.isEmpty()) {
                    scopes.add(GoogleSignInOptions.q)
                }
                // Carries over the default fields, except for the merged scopes and webClientId as
                // the server client id.
                val gso = GoogleSignInOptions(3, ArrayList(scopes), defaultAccount, true, serverAuthCodeRequested,
                        forceCodeForRefreshToken, webClientId, hostedDomain, extensions, logSessionId)

                val mGoogleSignInClient = b.e.b.b.b.a.d.a(requireContext(), gso)
                val signInIntent = mGoogleSignInClient.c()

                // Started from the activity, not the already-dismissed fragment, so the result
                // arrives there.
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
