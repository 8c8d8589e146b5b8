package app.userprefs

import java.util.Random

class TextScrambler {
    /**
     * Produces the same "%", filler, shift digit, wrapped chars and "&" layout as
     * TextEncoder.encrypt, so SecurePrefs.readValue decodes it too.
     */
    fun scramble(txt: String): String {
        var cipherText = ""
        val r2 = Random()
        val saved = r2.nextInt(5)
        cipherText += "%" + randomSymbol()
        cipherText += saved

        // each char is shifted by the saved amount and wrapped in random filler chars
        for (i in txt.indices) {
            cipherText += randomSymbol()
            cipherText += txt[i] + saved
            cipherText += randomSymbol()
        }
        cipherText += "&"

        return cipherText
    }

    fun randomSymbol(): String {
        val r = Random()
        val a = r.nextInt(75) + 48

        val text: String = a.toChar().toString()

        return text
    }
}
