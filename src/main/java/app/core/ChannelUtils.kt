package app.core

import android.content.Context

/**
 * Each call reads the manifest again; the value is not cached.
 */
object ChannelUtils {
    /** The channel the app was built for (the manifest's cpt_chl), "" without one. */
    fun getChannel(context: Context): String = ConfigReader.getValue("cpt_chl") ?: ""
}
