package com.rx.scan.quick

import android.os.Looper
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
