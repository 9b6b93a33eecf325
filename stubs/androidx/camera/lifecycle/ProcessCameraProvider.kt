// Stand-in for CameraX's androidx.camera.lifecycle.ProcessCameraProvider (CameraX is not served):
// binds use cases and, while the owner is started, feeds the scene to the bound analyzers (10 frames a second).
package androidx.camera.lifecycle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * Replays the static scene bitmap, or a light-grey 360x640 page, to bound ImageAnalysis use cases
 * every 100 ms on the main thread while the owner is at least STARTED; the future that getInstance
 * returns is already done.
 */
class ProcessCameraProvider private constructor() {
    private val bound = ArrayList<UseCase>()
    private var owner: LifecycleOwner? = null
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            val started = owner?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true
            if (started) bound.filterIsInstance<ImageAnalysis>().forEach { it.deliver(currentScene()) }
            handler.postDelayed(this, 100)
        }
    }

    /**
     * The selector is ignored and nothing is returned, unlike CameraX, which picks the camera with
     * the selector and returns a Camera.
     */
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase?) {
        this.owner = owner
        useCases.filterNotNullTo(bound)
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && this.owner === owner) unbindAll()
        })
        handler.removeCallbacks(tick)
        handler.post(tick)
    }

    fun unbindAll() {
        bound.clear()
        owner = null
        handler.removeCallbacks(tick)
    }

    companion object {
        private val instance by lazy { ProcessCameraProvider() }

        /** What the lens sees (the stand-in's input); a plain light page when unset. */
        @JvmStatic @Volatile var scene: Bitmap? = null

        private val blank by lazy {
            Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.LTGRAY) }
        }

        @JvmStatic fun currentScene(): Bitmap = scene ?: blank

        @JvmStatic fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            object : ListenableFuture<ProcessCameraProvider> {
                override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
                override fun cancel(mayInterruptIfRunning: Boolean) = false
                override fun isCancelled() = false
                override fun isDone() = true
                override fun get() = instance
                override fun get(timeout: Long, unit: TimeUnit) = instance
            }
    }
}
