package common.ui.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.scanner.app.ScanApp
import java.text.CollationKey
import java.text.Collator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val app: Context get() = ScanApp.getInstance()

object ToastUtils {
    fun show(msg: CharSequence?) = Toast.makeText(app, msg, Toast.LENGTH_SHORT).show()
}

/** Click listener that drops clicks coming within 500 ms of the last one. */
object ClickUtil {
    fun interface OnClickListener {
        fun onClick()
    }

    private var last = 0L

    fun setOnClick(view: View, listener: OnClickListener) = view.setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= 500) {
            last = now
            listener.onClick()
        }
    }
}

fun View.setOnClick(listener: ClickUtil.OnClickListener) = ClickUtil.setOnClick(this, listener)

object TimeUtil {
    fun format(time: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(time))
}

/** Lays the screen under a transparent status bar; [setup] pads a top bar by the status bar height. */
object TitleBarHelper {
    fun init(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) activity.window.statusBarColor = Color.TRANSPARENT
        activity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    fun setup(activity: Activity, view: View?) {
        if (view == null) return
        init(activity)
        val res = activity.resources
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        val h = if (id > 0) res.getDimensionPixelSize(id) else 0
        view.setPadding(view.paddingLeft, view.paddingTop + h, view.paddingRight, view.paddingBottom)
    }

    fun setFullScreen(activity: Activity, full: Boolean) {
        val flag = android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
        if (full) activity.window.addFlags(flag) else activity.window.clearFlags(flag)
    }
}

/** Gate before a user action: nothing to wait for, so the action runs now. */
fun runAction(activity: Activity?, action: () -> Unit) = action()

/** Runs [action] on the main thread (callers may be on the camera analyzer thread). */
fun uiAction(activity: Activity, action: () -> Unit) = activity.runOnUiThread(action)

object TextUtil {
    private val collator = Collator.getInstance(Locale.CHINA)
    fun isBlank(s: String?) = s == null || s.trim().isEmpty()
    fun isMobile(s: String?) = s != null && Regex("^1[3-9]\\d{9}$").matches(s)
    /** Key that orders names the Chinese way (by pinyin); null for no name. */
    fun sortKey(name: String?): CollationKey? = name?.let { collator.getCollationKey(it) }
    fun hide(view: View) { view.visibility = View.GONE }
    fun setTextColor(view: TextView, color: Int) = view.setTextColor(color)
    fun getChannel(context: Context): String = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.getString("CHANNEL") ?: ""
    fun getDeviceId(): String = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    fun getVersionName(): String = app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
}

fun TextView.onToggleOn() { isSelected = true }
