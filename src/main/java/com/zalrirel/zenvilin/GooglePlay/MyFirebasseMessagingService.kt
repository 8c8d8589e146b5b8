package com.zalrirel.zenvilin.GooglePlay

import android.util.Log

import b.e.d.w.s
import b.e.d.w.t

import com.google.firebase.messaging.FirebaseMessagingService

class MyFirebasseMessagingService() : FirebaseMessagingService() {

    /**
     * Nothing is done with the message except logging the sender, any data payload and any
     * notification body.
     */
    override fun e(remoteMessage: t) {
        Log.d("FindFaceFirebase", "From: " + remoteMessage.d.getString("from"))

        // Check if message contains a data payload.
        if (remoteMessage.A0().isNotEmpty()) {
            Log.d("FindFaceFirebase", "Message data payload: " + remoteMessage.A0())

        }
        // Check if message contains a notification payload; it is built lazily from the message bundle.
        if (remoteMessage.f == null && s.l(remoteMessage.d)) {
            remoteMessage.f = t.b_2(s(remoteMessage.d), null)
        }
        // Read after the lazy build, so a message whose bundle holds no notification leaves this
        // null and the body log is skipped.
        val notification = remoteMessage.f
        if (notification != null) {
            Log.d("FindFaceFirebase", "Message Notification Body: " + notification.a)
        }

    }


}
