/*
 * Stores app and subscription settings in the private "newuserr" SharedPreferences file as
 * scrambled text, and reads them back. Each setting is a two-element tag array whose second
 * element is the storage key. saveInt and saveString run the value through TextEncoder before
 * writing. readValue reverses that layout and wraps the result in a PrefValue, which turns it into
 * a number.
 */
package app.userprefs

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

class SecurePrefs(val activity: Activity) {

    /**
     * In every tag array, index 0 is a readable name that readValue passes to PrefValue, and index
     * 1 is the key actually used in the preferences file.
     */
    val versionCodeTag = arrayOf("Version Code", "bnntyZSZZab")
    val isPreferenceCompletedTag = arrayOf("Is_preference_completed", "gdFD+2zbBN4a")
    val dontShowRateAppTag = arrayOf("Dont Show Rate App", "cvVVgtanjukkl")
    val appOpenedTimesTag = arrayOf("App Opened Times", "bnHHtrFDFFRer")
    val notNowCountTag = arrayOf("Not Now Count", "fbbvdvsefefwfc")
    val lastRateUsOpeningCountTag = arrayOf("Last Rate Us Opening Count", "vfvfeöleövlöev")
    val inAppRateUsValueTag = arrayOf("in_app_rate_us_value", "bjsfnblknrb")
    val isUpdateMessageTag = arrayOf("is update message", "grgrkmgdfkkggdfg")
    val instagramDialogTag = arrayOf("instagram dialog", "vqıjsnvsınv")
    val instagramCheckedOutTag = arrayOf("instagram_checked_out", "bmebeobmeokrm")
    val isUpdateRequireTag = arrayOf("is_update_require", "bkmblkdmblkdb")


    val subscriptionTokenTag = arrayOf("subscription_token", "vcqrjjvmvrv")
    val expirationDateTag = arrayOf("expiration_date", "vmerkvmerokm")
    val subscriptionExpirationDateTag = arrayOf("subscription_expiration_date", "vıjrnevıjern")
    val subscribedTag = arrayOf("subscribed", "vmewfmwopeaad")
    val subscriptionStatusTag = arrayOf("subscription_status", "vejvnrınvıuvn")
    val trialModeTag = arrayOf("trial_mode", "wvnornromerofm")

    val quotesAdSeenTag = arrayOf("quotes_ad_seen", "vejokwrmokm")
    val basketBustersTag = arrayOf("basket_busters", "vfokdmvkmvlvm")
    val colorUpClickedTag = arrayOf("color_up_clicked", "ksgpkmkamslkdkm")
    val bottleCapChallengeTag = arrayOf("bottle_cap_challange", "bejnvjernvjrjv")
    val quotesInstaAdTag = arrayOf("quotes_insta_ad", "erjnvejvvsdv")


    val userIdTag = arrayOf("User Id", "fbvqwfwjenf")
    val userTokenTag = arrayOf("User Token", "fvkervkmwlv")
    val vkProfileIdTag = arrayOf("VK_Profile_Id", "sdfkjbnflnb")
    val lastReadFromStoreTag = arrayOf("last_read_from_store", "sgwrojgnworgn")
    val isGalleryImageFetchCompletedTag = arrayOf("is_gallery_image_fetch_completed", "bdfflkbmsodm")
    val cursorLastPositionTag = arrayOf("cursor_last_position", "kvfovdokmvokdfmv")
    val searchCountTag = arrayOf("search_count", "nsgjnsjgnsojfn")


    /**
     * Stores the number as its decimal text, so PrefValue.parseValue can turn it back into an Int
     * after readValue.
     */
    fun saveInt(prefValueArray: Array<String>, valueN: Int) {
        val sp: SharedPreferences =
            activity.getSharedPreferences("newuserr", Context.MODE_PRIVATE)
        val editor = sp.edit()

        // A new TextEncoder picks a fresh random shift on each call, so saving the same value
        // twice usually gives different stored text.
        val writeText: String = TextEncoder().encrypt(valueN.toString())
        editor.putString(prefValueArray[1], writeText)
        // apply() commits to memory at once and writes to disk in the background, so a readValue
        // right after this sees the new value.
        editor.apply()

    }

    fun saveString(prefValueArray: Array<String>, valueN: String) {
        val sp: SharedPreferences =
            activity.getSharedPreferences("newuserr", Context.MODE_PRIVATE)
        val editor = sp.edit()

        val writeText: String = TextEncoder().encrypt(valueN)
        editor.putString(prefValueArray[1], writeText)
        editor.apply()
    }

    /**
     * Precondition: the key must already have been saved, or the !! on getString throws.
     */
    fun readValue(prefValueArray: Array<String>): PrefValue {
        val sp: SharedPreferences =
            activity.getSharedPreferences("newuserr", Context.MODE_PRIVATE)

        val writtenValue: String = sp.getString(prefValueArray[1], null)!!

        val a = writtenValue.length

        var deText = ""

        // saved holds the shift digit, isSaved turns on at '%', and isFirstMetF makes sure the
        // header is read only once.
        var saved = 0
        var isSaved = 0
        var isFirstMetF = 1
        var i = 0
        // Stored form: '%', a filler char, the shift digit, then each char shifted and wrapped in two filler chars, ended by '&'
        while (i < a) {

            if (writtenValue[i] == '%')
                isSaved = 1
            if (isSaved == 1) {
                if (isFirstMetF == 1) {
                    // Example: for 12 saved with shift 3, the text is "%", a filler, "3", then
                    // filler,'4',filler, filler,'5',filler, then "&". The shift is the digit two
                    // places after '%'.
                    saved = Character.getNumericValue(writtenValue[i + 2])
                    isFirstMetF = 0

                    // This skips '%', the filler and the digit, so i lands on the first char's
                    // leading filler, or on '&' when the value is empty.
                    i += 3
                }
                // Fillers come from codes 48 to 122, so they never equal '%' or '&'. An '&' can
                // only be found here, at a filler position.
                if (writtenValue[i] == '&') {
                    break
                }
                i++
                deText += writtenValue[i] - saved
                i++
            }
            i++
        }

        // An empty saved value, stored as "%", a filler, a digit and "&", breaks out at once and
        // comes back as an empty PrefValue, which parseValue reads as 0.
        if (deText != "") {
            return PrefValue(prefValueArray[0], deText)
        } else {
            return PrefValue(prefValueArray[0], "")
        }
    }


}
