/*
 * Wraps suspending API calls so that thrown exceptions come back as Result.Error, and checks
 * connectivity by asking the system connectivity service about the active network.
 */
package app.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import com.fenbetra.cnxmsj.epskks.bansks.Result
import com.skdkks.cnxnjs.pakss.AppContextHolder

suspend fun <T> safeApiCall(block: suspend () -> Result<T>): Result<T> {
    return try {
        block()
    } catch (e: Exception) {
        Result.Error(e)
    }
}

fun isNetworkAvailable(): Boolean {
    val connectivityManager = AppContextHolder.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        connectivityManager?.getNetworkCapabilities(connectivityManager?.activeNetwork)?.run {
            hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } ?: false
    } else {
        // 对于Android版本低于M的设备
        connectivityManager?.activeNetworkInfo?.let { networkInfo ->
            networkInfo.type == ConnectivityManager.TYPE_WIFI || networkInfo.type == ConnectivityManager.TYPE_MOBILE
        } ?: false
    }
}
