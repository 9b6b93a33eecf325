package common.permission.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

private val pending = HashMap<Int, (Boolean) -> Unit>()

fun cameraPermissions() = arrayOf(Manifest.permission.CAMERA)

fun storagePermissions() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun hasPermissions(permissions: Array<String>, context: Context) =
    permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

private fun request(activity: Activity, permissions: Array<String>, code: Int, result: (Boolean) -> Unit) {
    if (hasPermissions(permissions, activity)) return result(true)
    pending[code] = result
    ActivityCompat.requestPermissions(activity, permissions, code)
}

/** Runs [action] once all [permissions] are granted (now, or after the system request [code]). */
fun requestPermission(activity: Activity, permissions: Array<String>, code: Int, action: () -> Unit) =
    request(activity, permissions, code) { if (it) action() }

fun Activity.requestCamera(action: () -> Unit) = requestPermission(this, cameraPermissions(), 1, action)

fun Activity.requestPermissions(permissions: Array<String>, code: Int, action: () -> Unit) =
    requestPermission(this, permissions, code, action)

/** Called by the base activity with the system's answer. */
fun onPermissionsResult(code: Int, grantResults: IntArray) {
    pending.remove(code)?.invoke(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
}

class PermissionResult(val allGranted: Boolean, val shouldShowRationale: Boolean)

class PermissionRequest(private val activity: Activity) {
    private var permissions = emptyArray<String>()
    fun permissions(vararg p: String) = apply { permissions = arrayOf(*p) }
    fun callback(cb: (PermissionResult) -> Unit) = request(activity, permissions, 2) { granted ->
        cb(PermissionResult(granted, !granted && permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }))
    }
}
