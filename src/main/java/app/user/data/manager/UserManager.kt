package app.user.data.manager

import app.core.ConfigStore

class UserManager private constructor() {

    companion object {
        /**
         * Made once, on first access; lazy is synchronized by default.
         */
        val instance: UserManager by lazy { UserManager() }
    }

    /** The personal recommendation switch of the settings screen, kept across launches. */
    var isChecked: Boolean
        get() = ConfigStore.getBoolean("is_checked")
        set(value) = ConfigStore.putBoolean("is_checked", value)
}
