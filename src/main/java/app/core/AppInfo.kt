package app.core

import com.skdkks.cnxnjs.pakss.AppContextHolder

object AppInfo {
    /** The versionName of the app's manifest. */
    fun getAppVersionName(): String {
        val context = AppContextHolder.getAppContext()
        // Flags 0 asks for no extra package data; a null versionName gives "".
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
