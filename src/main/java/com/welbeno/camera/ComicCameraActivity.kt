/*
 * Runs a CameraX capture screen that previews the back camera, saves a photo to a file and passes
 * its path, with the chosen language pair, to ScanTranslateActivity. initView creates the executor
 * and starts the camera. startCamera fetches the process camera provider asynchronously, and
 * bindCamera then binds preview, capture and analysis on the main thread. onPause unbinds and sets
 * cameraPaused, so that onResume rebinds. Photos from the shutter and from the album (request 700,
 * result 701) both end in startTranslation, which forwards the language fields set by the picker
 * dialog.
 */
package com.welbeno.camera

import common.permission.util.storagePermissions
import common.permission.util.cameraPermissions
import common.permission.util.requestPermission
import common.ui.util.runAction
import common.io.FileUtil
import com.ui.widget.GridLineView
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.google.common.util.concurrent.ListenableFuture
import com.rx.scan.quick.R
import com.elvoro.klkdfd.seedff.BaseActivity

import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.properties.Delegates

import common.ui.util.ClickUtil
import common.ui.util.TitleBarHelper
import common.data.prefs.Prefs

class ComicCameraActivity : BaseActivity() {

    /**
     * Stays null until bindCamera runs; takePicture throws IllegalStateException while it is null,
     * and the shutter handler catches that.
     */
    private var imageCapture: ImageCapture? = null

    /** Blocking camera operations are performed using this executor */
    private lateinit var cameraExecutor: ExecutorService

    /**
     * The codes go out as the "from" and "to" extras; only the picker callback replaces them or
     * their display labels below.
     */
    private var fromLanguage: String = "auto"
    private var toLanguage: String = "en"

    private var fromLanguageText: String = "自动检测"
    private var toLanguageText: String = "英语"
    /**
     * Decides whether a shutter press captures or starts the camera; startCamera sets it before
     * binding finishes.
     */
    private var cameraStarted = false
    /**
     * The observer runs on every assignment, not on this initial value, and swaps the light icon,
     * so assignments must come after the layout is set.
     */
    private var flashMode by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, new ->
        findViewById<ImageView>(R.id.iv_cameta_light).setImageResource(if (new == ImageCapture.FLASH_MODE_ON) R.mipmap.light_o else R.mipmap.light_c)
    }

    /**
     * True only while onPause has unbound an existing provider.
     */
    private var cameraPaused = false
    private var languageDialog: LanguagePickerDialog? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var preview: Preview? = null

    override fun initData() {
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_comic_camera
    }

    override fun initView(savedInstanceState: Bundle?) {
        Prefs.put("isFirst", true)
        Prefs.put("isFirst1", true)
        TitleBarHelper.setup(this, findViewById(R.id.ly_top_title))

        // Creates the single-thread executor and starts the camera; the executor must exist before
        // bindCamera hands it to the analyzer.
        initCameraExecutor()

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // The grid button's selected state tracks grid visibility; starting at false, the first
        // click shows the grid with the gril_o icon.
        findViewById<ImageView>(R.id.iv_cameta_gril).isSelected = false
        findViewById<ImageView>(R.id.iv_cameta_gril).setOnClickListener {
            runAction(this) {
                if (findViewById<ImageView>(R.id.iv_cameta_gril).isSelected) {
                    findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.gril_c)
                    findViewById<GridLineView>(R.id.gridview).setVisibility(View.GONE)
                } else {
                    findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.gril_o)
                    findViewById<GridLineView>(R.id.gridview).setVisibility(View.VISIBLE)
                }
                // The flip comes after the branch, so the branch reads the old state.
                findViewById<ImageView>(R.id.iv_cameta_gril).setSelected(findViewById<ImageView>(R.id.iv_cameta_gril).isSelected() == false)
            }
        }

        findViewById<ImageView>(R.id.iv_cameta_light).setOnClickListener {
            runAction(this) {
                // Toggles between the two modes and also pushes the value onto a bound
                // imageCapture; if none is bound yet, bindCamera picks it up via setFlashMode.
                flashMode = if (flashMode == ImageCapture.FLASH_MODE_OFF) {
                    ImageCapture.FLASH_MODE_ON
                } else {
                    ImageCapture.FLASH_MODE_OFF
                }
                imageCapture?.flashMode = flashMode
            }
        }

        ClickUtil.setOnClick(findViewById<TextView>(R.id.album_button), object : ClickUtil.OnClickListener {
            override fun onClick() {
                // The album opens with request 700 only once storage permission (request code 0)
                // is granted; its result comes back in onActivityResult.
                requestPermission(this@ComicCameraActivity, storagePermissions(), 0) {
                    runAction(this@ComicCameraActivity) {
                        startActivityForResult(Intent(this@ComicCameraActivity, AlbumActivity::class.java), 700)
                    }
                }
            }
        })

        ClickUtil.setOnClick(findViewById<ImageView>(R.id.take_photo_button), object : ClickUtil.OnClickListener {
            override fun onClick() {
                requestPermission(this@ComicCameraActivity, cameraPermissions(), 1) {
                    // Any exception from starting or capturing, including the missing-imageCapture
                    // case, shows the camera failure message.
                    try {
                        // initView has already called startCamera, so this flag is normally true
                        // and a press captures; the startCamera branch runs only if it is not.
                        if (cameraStarted) {
                            requestTakePhoto()
                        } else {
                            startCamera()
                        }
                    } catch (e: Exception) {
                        Toast.makeText(this@ComicCameraActivity, "启动相机失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })

        ClickUtil.setOnClick(findViewById<RelativeLayout>(R.id.ly_translation), object : ClickUtil.OnClickListener {
            override fun onClick() {
                // The dialog is created once and reused, while the listener is set again on each
                // open and replaces the previous one.
                if (languageDialog == null) {
                    languageDialog = LanguagePickerDialog(this@ComicCameraActivity)
                }
                languageDialog!!.showInBackStack(supportFragmentManager)
                languageDialog!!.setOnLanguageSelectedListener(object : LanguagePickerDialog.OnLanguageSelectedListener {
                    override fun onLanguagesSelected(
                        mfrom: String, mto: String, mfromTxt: String, mtoTxt: String
                    ) {
                        // Stores both the codes and the labels for startTranslation and refreshes
                        // the two on-screen labels.
                        fromLanguage = mfrom
                        toLanguage = mto
                        fromLanguageText = mfromTxt
                        toLanguageText = mtoTxt
                        findViewById<TextView>(R.id.tv_form).setText(mfromTxt)
                        findViewById<TextView>(R.id.tv_to).setText(mtoTxt)
                    }
                })
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An album result of 701 carries the photo path under "photos"; null data is ignored, and
        // startTranslation drops a null or empty path.
        if (requestCode == 700 && resultCode == 701) {
            if (data != null) startTranslation(data.getStringExtra("photos"))

        } else if (requestCode == 1001 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {

            // Reached only for request 1001 from API level R on, once all-files access is
            // granted; the album is then reopened.
            startActivityForResult(Intent(this, AlbumActivity::class.java), 700)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Shuts down the executor used by the analyzer and the capture callbacks.
        cameraExecutor.shutdown()
    }

    override fun onPause() {
        super.onPause()
        // The local copy allows the smart cast; the provider is unbound and the flag set only once
        // a provider exists, so onResume restarts only a camera that was bound.
        val provider = cameraProvider
        if (provider != null) {
            cameraPaused = true
            provider.unbindAll()
        }
    }

    override fun onResume() {
        super.onResume()
        if (cameraPaused) {
            // Fetches the provider again and rebinds all three use cases.
            startCamera()
            cameraPaused = false
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /** Initialize CameraX, and prepare to bind the camera use cases  */
    private fun initCameraExecutor() {
        // With a single thread, analyzer frames and capture callbacks run one at a time off the
        // main thread.
        this.cameraExecutor = Executors.newSingleThreadExecutor()
        // Assigning the value fires the observer, so the icon shows the off state at startup.
        flashMode = ImageCapture.FLASH_MODE_OFF
        startCamera()
    }

    /** 启动相机并进行相关初始化设置 */
    @SuppressLint("UnsafeOptInUsageError")
    fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, so bindCamera can read views and bind to the
        // lifecycle there.
        cameraProviderFuture.addListener(
            { bindCamera(cameraProviderFuture) },
            ContextCompat.getMainExecutor(this)
        )
        // Set before the provider future resolves, so the next shutter press goes to
        // requestTakePhoto even if binding later fails; takePicture then throws, and the click
        // handler shows the failure.
        cameraStarted = true
    }

    private fun bindCamera(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        try {
            // get() returns at once because the listener fires after completion; a failure shows a
            // toast and binds nothing.
            cameraProvider = cameraProviderFuture.get()
        } catch (e: InterruptedException) {
            Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
            return
        } catch (e: ExecutionException) {
            Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
            return
        }
        // Uses 0 for the rotation when the preview view has no display yet.
        val rotation = if (findViewById<PreviewView>(R.id.camera_view).display != null) {
            findViewById<PreviewView>(R.id.camera_view).display.rotation
        } else {
            0
        }

        // 检查 cameraProvider 是否为空
        val cameraProvider = this.cameraProvider
            ?: throw IllegalStateException("Camera initialization failed.")
        // Preview, capture and analysis all request a 1080x1920 target with the same rotation;
        // capture takes the current flashMode, so a toggle made before binding is kept.
        preview =
            Preview.Builder()
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()
        imageCapture =
            ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode)
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()
        val imageAnalyzer =
            ImageAnalysis.Builder()
                .setTargetResolution(Size(1080, 1920))
                .setTargetRotation(rotation)
                .build()

        imageAnalyzer.setAnalyzer(cameraExecutor, ::onAnalyzeFrame)
        // Clears earlier bindings so that rebinding after onResume does not add a second set of
        // use cases.
        cameraProvider.unbindAll()
        try {
            cameraProvider.bindToLifecycle(
                this,
                CameraSelector.DEFAULT_BACK_CAMERA,
                preview,
                imageCapture,
                imageAnalyzer
            )
            // The surface provider is attached only after binding succeeds; a binding failure is
            // only logged.
            preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.camera_view).surfaceProvider)
        } catch (exc: Exception) {
            Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
        }
    }

    /** 执行帧分析 */
    private fun onAnalyzeFrame(imageProxy: ImageProxy) {
        // 获取图像信息
        val imageInfo = imageProxy.getImageInfo()
        val rotationDegrees = imageInfo.rotationDegrees
        // Each frame must be closed, or ImageAnalysis delivers no further frames.
        imageProxy.close()
    }


    /** 执行拍照并保存到指定位置 */
    fun takePicture() {
        // 确保 imageCapture 已经初始化
        val currentImageCapture =
            imageCapture ?: throw IllegalStateException("Camera initialization failed.")

        // 设置为FALSE表示不使用反转设置
        val metadata =
            ImageCapture.Metadata().apply {
                this.isReversedHorizontal = false
            }

        // 创建输出文件（使用时间戳作为文件名）
        val photoFile = FileUtil.createFile(this, System.currentTimeMillis().toString() + ".png")

        // 创建输出选项对象

        val outputOptions =
            ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(metadata).build()

        // 设置图像捕获监听器，在拍照成功或失败时回调

        currentImageCapture.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                // Failures are only logged; this callback runs on cameraExecutor.
                override fun onError(exception: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exception.message}")
                    exception.printStackTrace()
                }

                // Runs on cameraExecutor, so it moves to the main thread before starting the next
                // activity.
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    runOnUiThread {
                        val photoPath = photoFile.absolutePath
                        // Uses the file created above; startTranslation repeats the empty check.
                        if (photoPath.isNotEmpty()) {
                            startTranslation(photoPath)
                        }
                    }
                }
            }
        )
    }

    /**
     * Forwards to takePicture, so its IllegalStateException reaches the shutter handler's catch.
     */
    private fun requestTakePhoto() {
        takePicture()
    }

    fun startTranslation(arg: String?) {
        // A null or empty path returns without launching anything.
        if (arg == null || arg?.isEmpty() as Boolean) {
            return
        }

        // Launches with request 998; with the picker never used, for example, it sends from "auto"
        // and to "en" plus their default labels.
        startActivityForResult(
            Intent(
                this@ComicCameraActivity,
                ScanTranslateActivity::class.java
            ).putExtra("photos", arg)
                .putExtra("from", fromLanguage)
                .putExtra("to", toLanguage)
                .putExtra("fromTxt", fromLanguageText).putExtra("toTxt", toLanguageText), 998
        )
    }
}
