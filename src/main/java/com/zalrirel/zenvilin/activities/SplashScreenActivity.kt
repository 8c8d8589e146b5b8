/*
 * Runs before the other screens: it switches the window to full screen, then seeds the "newuserr"
 * preferences on the first launch. Seeding writes an encrypted default for each SecurePrefs key,
 * using the second entry of each tag as the key. It then opens OpeningFirstTimeActivity while the
 * preference-completed value parses to 0. Otherwise it opens MainActivity with this intent's
 * extras and finishes itself.
 */
package com.zalrirel.zenvilin.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import app.userprefs.SecurePrefs
import app.userprefs.TextEncoder

import androidx.appcompat.app.AppCompatActivity

class SplashScreenActivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The three window flags are combined with a bitwise or into one mask.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        // The version code key's presence marks that seeding already happened; without it, every
        // key below is written again with its default.
        val securePrefs = SecurePrefs(this)

        // Store encrypted default values when no version code tag exists yet
        if(!getSharedPreferences("newuserr", Context.MODE_PRIVATE).contains(securePrefs.versionCodeTag[1])
        ){



            // Every default passes through the same TextEncoder instance before storage.
            val textEncoder = TextEncoder()

            val editor = getSharedPreferences("newuserr", Context.MODE_PRIVATE).edit()


            editor.putString(
                securePrefs.versionCodeTag[1], textEncoder.encrypt("0") /* Default value */
            )

            editor.putString(
                securePrefs.isPreferenceCompletedTag[1], textEncoder.encrypt("0") /* Default value */
            )

            editor.putString(
                securePrefs.dontShowRateAppTag[1], textEncoder.encrypt("0") /* Default value */
            )

            editor.putString(
                securePrefs.appOpenedTimesTag[1], textEncoder.encrypt("0") /* Default value */
            )

            editor.putString(
                securePrefs.notNowCountTag[1], textEncoder.encrypt("0") /* Default value */
            )

            editor.putString(
                securePrefs.lastRateUsOpeningCountTag[1], textEncoder.encrypt("0") /* Default value */
            )

            editor.putString(
                securePrefs.inAppRateUsValueTag[1], textEncoder.encrypt("0") /* Default value */
            )

            editor.putString(
                securePrefs.isUpdateMessageTag[1], textEncoder.encrypt("0") /* Default value */
            )

            editor.putString(
                securePrefs.instagramDialogTag[1], textEncoder.encrypt("0") /* Default value */
            )

            editor.putString(
                securePrefs.instagramCheckedOutTag[1], textEncoder.encrypt("0") /* Default value */
            )

            editor.putString(
                securePrefs.isUpdateRequireTag[1], textEncoder.encrypt("0") /* Default value */
            )

            editor.putString(
                securePrefs.subscriptionTokenTag[1], textEncoder.encrypt("0") /* Default value */
            )

            editor.putString(
                securePrefs.expirationDateTag[1],  /* Default value */textEncoder.encrypt("0")
            )

            editor.putString(
                securePrefs.subscriptionExpirationDateTag[1],  /* Default value */textEncoder.encrypt("0")
            )

            editor.putString(
                securePrefs.subscribedTag[1],  /* Default value */textEncoder.encrypt("0")
            )

            // Unlike the other entries, the subscription status default is the word
            // "not_subscribed" rather than "0".
            editor.putString(
                securePrefs.subscriptionStatusTag[1],  /* Default value */textEncoder.encrypt("not_subscribed")
            )

            editor.putString(
                securePrefs.trialModeTag[1],  /* Default value */textEncoder.encrypt("0")
            )

            editor.putString(
                securePrefs.quotesAdSeenTag[1],  /* Default value */textEncoder.encrypt("0")
            )

            editor.putString(
                securePrefs.basketBustersTag[1],  /* Default value */textEncoder.encrypt("0")
            )

            editor.putString(
                securePrefs.colorUpClickedTag[1],  /* Default value */textEncoder.encrypt("0")
            )

            editor.putString(
                securePrefs.bottleCapChallengeTag[1],  /* Default value */textEncoder.encrypt("0")
            )

            editor.putString(
                securePrefs.quotesInstaAdTag[1],  /* Default value */textEncoder.encrypt("0")
            )


            editor.putString(
                securePrefs.userIdTag[1],  /* Default value */textEncoder.encrypt("0")
            )

            editor.putString(
                securePrefs.userTokenTag[1],  /* Default value */textEncoder.encrypt("0")
            )

            editor.putString(
                securePrefs.vkProfileIdTag[1],  /* Default value */textEncoder.encrypt("0")
            )

            // This default is "-1", unlike the "0" used for the rest.
            editor.putString(
                securePrefs.lastReadFromStoreTag[1],  /* Default value */textEncoder.encrypt("-1")
            )

            editor.putString(
                securePrefs.isGalleryImageFetchCompletedTag[1],  /* Default value */textEncoder.encrypt("0")
            )

            editor.putString(
                securePrefs.cursorLastPositionTag[1],  /* Default value */textEncoder.encrypt("0")
            )

            editor.putString(
                securePrefs.searchCountTag[1],  /* Default value */textEncoder.encrypt("0")
            )


            // All values go out in one apply. getSharedPreferences returns the same in-memory
            // store for a name within the process, and apply updates that store at once, before
            // the disk write finishes.
            editor.apply()


        }

        // On a first launch the seeded "0" makes this comparison true, so the first-time screen
        // opens.
        val intent: Intent = if(securePrefs.readValue(securePrefs.isPreferenceCompletedTag).parseValue() == 0)
            Intent(this, OpeningFirstTimeActivity::class.java)
        else {

            // Only the MainActivity route forwards the extras the splash was started with; null
            // extras are skipped.
            val extras = this.intent.extras

            Intent(this, MainActivity::class.java).also {
                extras?.apply{
                    it.putExtras(this)
                }
            }
        }

        startActivity(intent)

        // Finishing removes the splash, so Back from the next screen does not return here.
        finish()
    }
}
