package app.common.util.tools

import app.core.ConfigStore

/**
 * The signed-in user's data in the app's store.
 */
object UserCache {
    fun clear() {
        // Putting null removes each key, so getBoolean("is_login") reads false afterwards.
        listOf("is_login", "login_token", "login_phone").forEach { ConfigStore.put(it, null) }
    }
}
