/*
 * Maps a host type number to a base URL: types 1, 2 and 3 each return a fixed URL.
 */
package app.net.client

object ConfigStore {

    @JvmStatic
    fun hostFor(type: Int): String {
        val strHost = when (type) {
            1 -> {
                "http://app-api.example/"
            }
            2 -> {
                "https://api.jisuapi.com/"
            }
            3 -> {
                "https://aip.baidubce.com/"
            }
            else -> {
                // Any other type, including 0, throws, so createService fails before any Retrofit
                // instance is built.
                throw UninitializedPropertyAccessException("lateinit property host has not been initialized")
            }
        }
        return strHost
    }
}
