/*
 * Reads the device maker from Build and the ANDROID_ID through the context held by
 * AppContextHolder; neither call keeps state.
 */
package app.core

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import com.skdkks.cnxnjs.pakss.AppContextHolder

object DeviceInfo {
    fun getManufacturer(): String = Build.MANUFACTURER

    /** The device's ANDROID_ID, "" when it has none. */
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String =
        Settings.Secure.getString(AppContextHolder.getAppContext().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
