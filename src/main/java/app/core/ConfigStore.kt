/*
 * Every read and write goes to the private "config" SharedPreferences file. put picks a typed
 * setter by the value's runtime type, and the getters read back through prefs.all.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import com.skdkks.cnxnjs.pakss.AppContextHolder

/**
 * The app's key-value store on SharedPreferences.
 */
object ConfigStore {
    private val prefs: SharedPreferences
        get() = AppContextHolder.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE)

    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            // A null value deletes the key; UserCache.clear wipes its entries this way.
            null -> editor.remove(key)
            else -> editor.putString(key, value.toString())
        }
        // apply writes to disk in the background, but the new value is readable at once.
        editor.apply()
    }

    fun putString(key: String, value: Any?) = put(key, value)

    fun putBoolean(key: String, value: Boolean) = put(key, value)

    fun get(key: String): String? = prefs.all[key]?.toString()

    fun getString(key: String): String = get(key) ?: ""

    /**
     * A key stored as anything but a Boolean, such as the string "true", reads as false.
     */
    fun getBoolean(key: String): Boolean = prefs.all[key] as? Boolean ?: false
}
