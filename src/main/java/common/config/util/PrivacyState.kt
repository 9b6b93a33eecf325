package common.config.util

import common.data.prefs.Prefs

/** Whether the user agreed to the privacy policy (kept in the key-value store). */
object PrivacyState {
    private const val KEY = "privacy_agreed"
    fun isAgreed() = Prefs.getBoolean(KEY)
    fun setAgreed(agreed: Boolean) = Prefs.put(KEY, agreed)
}
