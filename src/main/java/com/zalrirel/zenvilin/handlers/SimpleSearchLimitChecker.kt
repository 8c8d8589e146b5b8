/*
 * Checks the stored user first and returns at once when there is none, so no request is built.
 * Otherwise the listener hears onSearchStarted before any request goes out. A RequestContext
 * carries the activity, the listener and the Remote Config instance to SearchCountRequest, which
 * reports back through the same listener.
 */
package com.zalrirel.zenvilin.handlers

import android.app.Activity
import app.auth.signup.RequestContext
import app.auth.signup.SearchCountRequest
import app.userprefs.RemoteConfigHandler
import app.userprefs.SecurePrefs
import billing.callback.ParseCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Starts a search on the listener, then asks the backend for today's search count and the
 * account's state; the answer reaches the listener's onSearchCountLoaded, which applies the
 * limits. With no user stored (user id 0) the listener's onUserMissing opens the sign-in dialog
 * instead.
 */
class SimpleSearchLimitChecker(private val activity: Activity, private val listener: ParseCallback) {

    fun check() {
        val securePrefs = SecurePrefs(activity)
        // A stored id that parses to 0 counts as no user, so onUserMissing and onSearchStarted
        // never both fire for one call.
        if (securePrefs.readValue(securePrefs.userIdTag).parseValue() == 0) {
            listener.onUserMissing()
            return
        }
        listener.onSearchStarted()

        val requestContext = RequestContext(activity, listener)
        requestContext.configClient = RemoteConfigHandler()
        // configClient must be set on the line above, because this line reads it with !!.
        requestContext.mFireBaseRemoteConfig = requestContext.configClient!!.GetConfigInstance()

        // The count request waits the free users' delay first, so it runs in a coroutine.
        CoroutineScope(Dispatchers.Main).launch {
            SearchCountRequest(requestContext, securePrefs).fetchSearchCount()
        }
    }
}
