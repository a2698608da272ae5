package app.core

import android.content.pm.PackageManager
import com.skdkks.cnxnjs.pakss.AppContextHolder

object ConfigReader {
    /** A meta-data value of the app's manifest, null when it has none under that key. */
    fun getValue(key: String): String? {
        val context = AppContextHolder.getAppContext()
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // A value of any type comes back as text, e.g. an integer 5 as "5".
        return info.metaData?.get(key)?.toString()
    }
}
