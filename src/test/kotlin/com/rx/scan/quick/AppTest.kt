package com.rx.scan.quick

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import common.ui.util.ClickUtil
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.local.ApiServer
import java.net.BindException

/** Base of the app's tests: each test gets a fresh ScanApp (and Koin); the stand-in servers run once per JVM. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @After
    fun stopApp() {
        stopKoin()
    }

    /** A user's tap, later than the click debounce (ClickUtil's static time outlives a test while the fake clock restarts). */
    protected fun tap(view: View) {
        ClickUtil::class.java.getDeclaredField("last").apply { isAccessible = true }.setLong(ClickUtil, Long.MIN_VALUE / 2)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until [done] holds and a little after (background work such as Dispatchers.IO posts back to it). */
    protected fun waitFor(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // what the background work posts right after the awaited write (a LiveData tag, a redraw) runs too
        repeat(3) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    companion object {
        init {
            try {
                ApiServer.start()
            } catch (_: BindException) {
            }
        }
    }
}

/** The device's gallery (MediaStore images) as the pickers query it: one `_data` column; an insert adds its file. */
class Gallery : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { paths.forEach { addRow(arrayOf(it)) } }
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null.also { paths.add(values!!.getAsString(MediaStore.Images.Media.DATA)) }
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

    companion object {
        val paths = mutableListOf<String>()
    }
}
