/*
 * The camera provider is fetched asynchronously, and its listener binds preview and capture to
 * this activity's lifecycle on the main thread. The single ImageCapture use case is created with
 * the activity and then shared by takePicture. The EventBus registration made in initView is
 * undone in onDestroy.
 */
package com.elvoro.klkdfd.jjkkhg.ddeerr

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.elvoro.klkdfd.seedff.BaseActivity
import com.rx.scan.quick.R
import common.ui.util.ToastUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File

/**
 * Takes one photo and returns its path ("imageUri", RESULT_OK). Opened from the picker ("isTake"), the gallery
 * button goes back to it; otherwise it opens the picker for "type", which posts "111" to close this screen.
 */
class TakePhotoActivity : BaseActivity() {
    private val imageCapture = ImageCapture.Builder().build()

    override fun getLayoutId() = R.layout.activity_take_photo

    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        val future = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, where CameraX binding and setting the surface
        // provider are done.
        future.addListener({
            val preview = Preview.Builder().build()
            future.get().bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)
            preview.setSurfaceProvider(findViewById<PreviewView>(R.id.camera_view).surfaceProvider)
        }, ContextCompat.getMainExecutor(this))
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.take_photo_button).setOnClickListener { takePicture() }
        findViewById<View>(R.id.album_button).setOnClickListener {
            // Finishing without setResult returns to the picker with RESULT_CANCELED.
            if (intent.getBooleanExtra("isTake", false)) finish()
            else startActivity(Intent(this, PhotoPickActivity::class.java)
                .putExtra("type", intent.getIntExtra("type", 1)).putExtra("isCameraToGallery", true))
        }
    }

    private fun takePicture() {
        // The file is named by the current milliseconds, such as <millis>.jpg, in app-specific
        // external storage, or in internal files when getExternalFilesDir returns null.
        val file = File(getExternalFilesDir(null) ?: filesDir, "${System.currentTimeMillis()}.jpg")
        imageCapture.takePicture(ImageCapture.OutputFileOptions.Builder(file).build(), ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // The result is set only after the file has been written, so the caller gets
                    // the path of a complete image.
                    setResult(Activity.RESULT_OK, Intent().putExtra("imageUri", file.absolutePath))
                    finish()
                }

                // On failure the screen stays open for another try.
                override fun onError(exc: ImageCaptureException) = ToastUtils.show("拍照失败")
            })
    }

    @Subscribe
    fun onEvent(event: String) {
        // Any other string posted on the default bus is ignored here.
        if (event == "111") finish()
    }

    override fun onDestroy() {
        // Unregistering before super stops events from reaching a destroyed screen.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
