/*
 * A WorkManager worker that posts one reminder notification per run. It reads an id and a type
 * from the input data and picks one of five texts at random. For the types "third" and "fourth" it
 * puts a long-time title in front of the text. The notification opens MainActivity in a fresh
 * task. On Android 8 and later the channel is created before notify() is called.
 */
package com.zalrirel.zenvilin.helpers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.zalrirel.zenvilin.R
import com.zalrirel.zenvilin.activities.MainActivity

import kotlin.random.Random

class NotificationWorker(
    private val context: Context,
    private val workerParams: WorkerParameters
): Worker(context,workerParams) {

    override fun doWork(): Result {
        // The id comes in as an Int. A missing key gives 0, so such notifications share id 0 and
        // replace each other.
        val id: Int = workerParams.inputData.getInt("appName_notification_id" , 0)

        // A missing type gives null, which matches neither "third" nor "fourth", so no prefix is
        // added.
        val notificationCode = workerParams.inputData.getString("notification_type")

        val intent = Intent(applicationContext, MainActivity::class.java)
        // MainActivity starts as the root of a new task, and any activities already in that task
        // are cleared.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // The id is passed on to MainActivity under the same key.
        intent.putExtra("appName_notification_id", id)

        val notificationManager: NotificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val title = applicationContext.getString(R.string.app_name)
        var body: String

        // The upper bound is exclusive, so values are 1 to 5. The else branch covers only 5, and
        // each text has a one-in-five chance.
        var rndIndex = Random.nextInt(1,6)

        when(rndIndex){
            1 -> body = applicationContext.getString(R.string.first_notification)
            2 -> body = applicationContext.getString(R.string.second_notification)
            3 -> body = applicationContext.getString(R.string.third_notfication)
            4 -> body = applicationContext.getString(R.string.fourth_notification)
            else -> body = applicationContext.getString(R.string.fifth_notfication)
        }

        if(notificationCode == "third" ||
            notificationCode == "fourth"
        ){
            // The prefix and the body are joined with no separator.
            body = context.getString(R.string.long_time_notification_title) + body
        }

        // Android 12 and later refuse a PendingIntent that names neither mutability flag.
        val pendingIntent =
            PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_IMMUTABLE)



        // The channel id given here must match the channel created below on Android 8 and later.
        val notification = NotificationCompat.Builder(applicationContext, "ZenviLinNotificationChannel")
            .setSmallIcon(R.drawable.notification)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentIntent(pendingIntent)
            .setCategory(Notification.CATEGORY_REMINDER)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_MAX)

        // Channels exist only from API 26. Creating one again with the same id leaves its sound,
        // vibration and importance as they were when it was first made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification.setChannelId("ZenviLinNotificationChannel")

            val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()

            val channel = NotificationChannel(
                "ZenviLinNotificationChannel",
                "appName",
                NotificationManager.IMPORTANCE_HIGH
            )

            channel.enableLights(true)
            channel.lightColor = context.getColor(R.color.colorPrimary)
            channel.enableVibration(true)
            // Values are milliseconds, alternating between wait and vibrate. The pattern starts
            // with a 100 ms wait, then 200 ms of vibration, then a 300 ms pause, and so on.
            channel.vibrationPattern =
                longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            channel.setSound(notificationSound, audioAttributes)
            notificationManager.createNotificationChannel(channel)
        }
        // A notification already showing with the same id is replaced.
        notificationManager.notify(id, notification.build())


        // Always reports success, so WorkManager never retries this work.
        return Result.success()
    }
}
