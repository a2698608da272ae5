package app.core

import android.os.Build

object DeviceInfo {
    fun getManufacturer(): String = Build.MANUFACTURER
}
