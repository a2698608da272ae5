/*
 * Stores the login flag under "is_login", a key that UserCache.clear removes.
 */
package app.user.data.manager

import app.core.ConfigStore

object LoginManager {
    fun setLogin(isLogin: Boolean) {
        ConfigStore.putBoolean("is_login", isLogin)
    }
}
