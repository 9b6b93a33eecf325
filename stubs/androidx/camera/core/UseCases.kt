// Stand-in for CameraX's use cases (androidx.camera.core; CameraX is not served): the camera "sees"
// ProcessCameraProvider.scene; takePicture writes it as a JPEG file, ImageAnalysis gets it as Y-plane frames.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Size
import androidx.camera.lifecycle.ProcessCameraProvider
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.Executor

abstract class UseCase

class CameraSelector private constructor() {
    companion object {
        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}

class Preview private constructor() : UseCase() {
    /**
     * CameraX's SurfaceProvider receives a SurfaceRequest through onSurfaceRequested; this stub
     * hands it one ready Bitmap instead.
     */
    fun interface SurfaceProvider {
        fun show(frame: Bitmap)
    }

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        // Sends the scene once, at the moment the provider is set, where CameraX streams frames
        // continuously.
        provider?.show(ProcessCameraProvider.currentScene())
    }

    class Builder {
        fun setTargetRotation(rotation: Int) = this
        /**
         * The requested resolution is ignored here, unlike in CameraX; frames keep the scene's own
         * size.
         */
        fun setTargetResolution(size: Size) = this
        fun build() = Preview()
    }
}

class ImageCaptureException(message: String?, cause: Throwable? = null) : Exception(message, cause)

class ImageCapture private constructor(var flashMode: Int, var targetRotation: Int) : UseCase() {
    class Metadata {
        var isReversedHorizontal = false
    }

    class OutputFileOptions private constructor(val file: File) {
        class Builder(private val file: File) {
            fun setMetadata(metadata: Metadata) = this
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults

    interface OnImageSavedCallback {
        fun onImageSaved(output: OutputFileResults)
        fun onError(exc: ImageCaptureException)
    }

    /** Writes what the lens sees to the options' file as a JPEG, then reports on [executor]. */
    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        executor.execute {
            try {
                FileOutputStream(options.file).use {
                    // Writes the scene bitmap rather than a camera frame, and ignores flash mode,
                    // rotation and metadata.
                    ProcessCameraProvider.currentScene().compress(Bitmap.CompressFormat.JPEG, 95, it)
                }
                callback.onImageSaved(OutputFileResults())
            } catch (e: Exception) {
                callback.onError(ImageCaptureException(e.message, e))
            }
        }
    }

    class Builder {
        private var flashMode = FLASH_MODE_OFF
        private var rotation = 0
        fun setCaptureMode(mode: Int) = this
        fun setFlashMode(mode: Int) = apply { flashMode = mode }
        fun setTargetRotation(rotation: Int) = apply { this.rotation = rotation }
        fun setTargetResolution(size: Size) = this
        fun build() = ImageCapture(flashMode, rotation)
    }

    companion object {
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
    }
}

class ImageAnalysis private constructor(private val rotation: Int) : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    private var executor: Executor? = null
    private var analyzer: Analyzer? = null
    @Volatile private var busy = false

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    /** Hands the scene to the analyzer as a luminance frame; frames are dropped until the last one is closed. */
    internal fun deliver(scene: Bitmap) {
        val target = analyzer ?: return
        if (busy) return
        busy = true
        executor?.execute {
            val w = scene.width
            val h = scene.height
            val pixels = IntArray(w * h).also { scene.getPixels(it, 0, w, 0, 0, w, h) }
            val y = ByteArray(w * h) { i ->
                val c = pixels[i]
                ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000).toByte()
            }
            val plane = object : ImageProxy.PlaneProxy {
                override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(y)
                override fun getRowStride() = w
            }
            target.analyze(object : ImageProxy {
                override fun getWidth() = w
                override fun getHeight() = h
                override fun getPlanes() = arrayOf<ImageProxy.PlaneProxy>(plane)
                override fun getImageInfo() = ImageProxy.ImageInfo { rotation }
                override fun close() {
                    busy = false
                }
            })
        }
    }

    class Builder {
        private var rotation = 0
        fun setTargetResolution(size: Size) = this
        fun setTargetRotation(rotation: Int) = apply { this.rotation = rotation }
        fun build() = ImageAnalysis(rotation)
    }
}
