package app.userprefs

class PrefValue(prefValueArrayTag: String, prefValueArrayValue: String) {
    var value: String = prefValueArrayValue

    /**
     * Empty or non-numeric text gives 0; "12" gives 12, and "1.5" gives 0.
     */
    fun parseValue(): Int {
        if (value == "")
            return 0
        else {
            var savedAsInt: Int = 0

            // values that are not numbers count as 0
            try {
                savedAsInt = Integer.parseInt(value)
            } catch (e: NumberFormatException) {

            }
            return savedAsInt
        }
    }

    /**
     * The Long form of the stored text, for dates in milliseconds; empty or non-numeric text gives 0.
     */
    fun parseLong(): Long = value.toLongOrNull() ?: 0L
}
