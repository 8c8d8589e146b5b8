public class ServerHostProvider(val type: Int) : () -> String {

    override fun invoke(): String {
        val type = this.type
        // Types 0 and 1 both return the same value, 2 returns the VK host, and any other type
        // throws.
        if (type != 0 && type != 1) {
            if (type != 2) {
                throw NullPointerException()
            }
            return "api.vk.com"
        }
        return ""
    }

    /**
     * One shared instance for each accepted type.
     */
    companion object {

        /**
         * Default host Provider that return string empty/
         */
        @JvmField
        val emptyHostProvider = ServerHostProvider(0)

        /**
         * Default host Provider that return string empty/
         */
        @JvmField
        val blankHostProvider = ServerHostProvider(1)

        /**
         * Host Provider that return string "api.vk.com"
         */
        @JvmField
        val vkHostProvider = ServerHostProvider(2)
    }
}
