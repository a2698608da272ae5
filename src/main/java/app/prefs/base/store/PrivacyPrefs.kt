package app.prefs.base.store

import app.core.ConfigStore

/**
 * Whether the user agreed to the privacy policy and user agreement on first launch.
 */
object PrivacyPrefs {
    /**
     * False until setAgreed(true), also on a fresh install.
     */
    fun isAgreed(): Boolean = ConfigStore.getBoolean("privacy_agreed")

    fun setAgreed(agreed: Boolean) = ConfigStore.put("privacy_agreed", agreed)
}
