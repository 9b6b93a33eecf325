package common.data.prefs

import android.content.Context
import com.scanner.app.ScanApp

/** The app's key-value store over SharedPreferences. */
object Prefs {
    private val sp get() = ScanApp.getInstance().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun <T> put(key: String, value: T) {
        val e = sp.edit()
        when (value) {
            is Boolean -> e.putBoolean(key, value)
            is Int -> e.putInt(key, value)
            is Long -> e.putLong(key, value)
            is Float -> e.putFloat(key, value)
            else -> e.putString(key, value?.toString())
        }
        e.apply()
    }

    fun getBoolean(key: String, def: Boolean = false) = sp.getBoolean(key, def)
    fun getString(key: String, def: String? = null): String? = sp.getString(key, def)
}
