package app.userprefs

import java.util.Random

class TextEncoder {
    fun encrypt(txt: String): String {
        var cipherText = ""
        val r2 = Random()
        // The shift is 0..4, always one digit, so a reader finds it at a fixed offset after '%'.
        val saved = r2.nextInt(5)
        cipherText += "%" + randomChar()
        cipherText += saved

        // each char is shifted by the saved amount and wrapped in random filler chars
        for (i in txt.indices) {
            cipherText += randomChar()
            cipherText += txt[i] + saved

            cipherText += randomChar()
        }
        cipherText += "&"

        return cipherText
    }

    fun randomChar(): String {
        val r = Random()
        // Codes 48..122 ('0'..'z') never equal '%' or '&', so those markers stay unambiguous.
        val a = r.nextInt(75) + 48

        val text: String = a.toChar().toString()

        return text
    }
}
