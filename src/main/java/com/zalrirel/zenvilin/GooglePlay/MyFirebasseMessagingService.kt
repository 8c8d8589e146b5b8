package com.zalrirel.zenvilin.GooglePlay

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebasseMessagingService() : FirebaseMessagingService() {

    /**
     * Nothing is done with the message except logging the sender, any data payload and any
     * notification body.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("FindFaceFirebase", "From: " + remoteMessage.from)

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d("FindFaceFirebase", "Message data payload: " + remoteMessage.data)

        }
        // Check if message contains a notification payload; a message whose bundle holds no
        // notification gives null and the body log is skipped.
        val notification = remoteMessage.notification
        if (notification != null) {
            Log.d("FindFaceFirebase", "Message Notification Body: " + notification.body)
        }

    }


}
