/*
 * Runs a CameraX screen that binds preview, still capture and frame analysis to the back camera
 * and gathers saved photo paths into a batch for the content type given by the launching intent.
 * initView reads the extras through initCameraData, starts the camera and wires the shutter,
 * flash, grid, shot-mode, album and card-list controls. Each saved photo is appended to photoPaths
 * on the main thread. When the batch reaches maxPhotoCount, or single-shot is selected,
 * submitPhotos returns the paths to the caller or forwards them to PhotoSubmitActivity. In content
 * type 4 a TextAnalyzer passes decoded codes to onResult, which submits once per binding.
 */
package com.camera.ui

import common.ui.util.uiAction
import common.permission.util.storagePermissions
import common.ui.util.runAction
import common.permission.util.requestPermission
import common.permission.util.cameraPermissions
import common.io.FileUtil
import common.data.prefs.Prefs
import common.permission.util.hasPermissions
import common.ui.util.ToastUtils
import common.ui.util.TitleBarHelper
import common.ui.util.TimeUtil
import common.ui.util.ClickUtil
import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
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
import androidx.recyclerview.widget.RecyclerView

import com.adapter.function.FunctionAdapter
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.google.common.util.concurrent.ListenableFuture
import com.model.photo.Photo
import com.rx.scan.quick.R
import com.elvoro.klkdfd.seedff.BaseActivity2
import com.elvoro.klkdfd.photodetail.FolderManageActivity
import app.ui.dialog2.ConfirmDialog
import com.teltanix.rertyh.CameraViewModel
import com.widget.scanner.ScannerView

import org.koin.androidx.viewmodel.ext.android.getViewModel

import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.properties.Delegates

/**
 * The shot mode is kept in the selected flags of rb_take_single and rb_take_more, not in a field,
 * so takePhotoIfAllowed and onImageSaved read those views to decide whether to stop or submit.
 * Most members run on the main thread. onResult is passed to TextAnalyzer, whose analyze calls run
 * on cameraExecutor, so the scan gate fields are also read off the main thread.
 */
class CameraActivity : BaseActivity2<CameraViewModel>() {
    /**
     * Created on first use. It appears on screen only after the cardTypes observer attaches it to
     * ry_child_function and fills it, and card-list clicks read data[position].type from it.
     */
    val childAdapter: FunctionAdapter by lazy { FunctionAdapter(this) }

    /**
     * Batch size limit. It is 20 by default, 2 for "户口本(双拼)", "身份证" and "卡证(双拼)" in applyCardType,
     * and selectorNumber whenever isAgain is nonzero. takePhotoIfAllowed and onImageSaved both
     * compare photoPaths.size to it with ==, so a batch ends exactly when the counts meet. The
     * setter is private, so only this class changes it.
     */
    var maxPhotoCount = 20
        private set
    /**
     * Used only by the content type 4 branch of updateUiForContentType, to choose between starting
     * the camera at once and going through takePhotoWithPermission.
     */
    private val requiredPermissions = arrayOf(Manifest.permission.CAMERA)
    /**
     * Absolute paths of the photos saved in the current batch, in capture order. resetTakeModeUi
     * replaces it with a new list instead of clearing it. The last element is the thumbnail that
     * refreshPhotoPreview shows.
     */
    private var photoPaths: MutableList<String> = ArrayList()
    /**
     * One-shot gate for scan results. startCamera sets it true when it binds TextAnalyzer, and
     * onResult sets it false on the first accepted code, so later frames that decode the same code
     * do not submit again.
     */
    private var scanEnabled = true

    /**
     * Lazy, so the system service is fetched only once the activity has a context. initCameraData
     * registers displayListener on it and onDestroy unregisters it.
     */
    val displayManager: DisplayManager by lazy { getSystemService(DISPLAY_SERVICE) as DisplayManager }

    /**
     * Writing this property pushes the mode to the bound ImageCapture when one exists. When none
     * exists yet, the value is only stored, and startCamera reads it when building the next
     * ImageCapture, so the chosen mode survives a rebind after onPause and onResume.
     */
    var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, newValue ->
        imageCapture?.flashMode = newValue
    }

    /** Keeps the capture rotation in line with the device orientation. */
    val orientationListener: OrientationEventListener by lazy {
        // Maps the device angle in degrees to a Surface rotation by quadrants centred on the four
        // right angles. For example, 100 falls in 45 until 135 and gives ROTATION_270, 200 gives
        // ROTATION_180 and 300 gives ROTATION_90. Both 10 and 330 land in the else branch as
        // ROTATION_0.
        object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                // Returning keeps the previous target rotation in place instead of resetting it to
                // ROTATION_0.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }
                val rotation = when (orientation) {
                    in 45 until 135 -> Surface.ROTATION_270
                    in 135 until 225 -> Surface.ROTATION_180
                    in 225 until 315 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0
                }
                // Only the capture output is rotated here; the Preview use case keeps the rotation
                // it was built with in startCamera. Before the first binding imageCapture is null,
                // so the update is dropped.
                imageCapture?.targetRotation = rotation
            }
        }
    }

    private var cardPosition = 0
    /**
     * Rebuilt on every startCamera call and left assigned after onPause unbinds it. takePicture
     * throws while it is still null.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Label of the selected card. It comes from the intent only when isAgain is nonzero; otherwise
     * showCardGuide, a card-list click or the companion setter supplies it. It feeds
     * applyCardType, the two-photo checks in onImageSaved and the cardType extra sent on to other
     * activities.
     */
    private var cardType: String? = null
    /**
     * Selects the active capture flow. It is read from the contentType extra with a default of 0.
     * The value 1 shows the card list, and 4 binds the scan analyzer and hides the shot controls.
     * The value also picks the event label in submitPhotos and the routing after result 999 in
     * onActivityResult. confirmModeSwitch and the companion setter change it at runtime.
     */
    private var contentType = 0
    /**
     * Set by onPause only when a provider was bound, so onResume rebinds the use cases that
     * unbindAll removed.
     */
    private var needsCameraRestart = false
    /**
     * Read from the isSelectorqNumber extra. It becomes maxPhotoCount whenever isAgain is nonzero
     * and is forwarded unchanged to PhotoPickerActivity.
     */
    private var selectorNumber = 0
    private var preview: Preview? = null
    /**
     * Set true as soon as startCamera asks for the provider, before the provider is ready.
     * takePhotoWithPermission uses it to choose between capturing and starting. A tap in that gap
     * therefore reaches takePicture while imageCapture is still null, and the exception thrown
     * there is caught in takePhotoWithPermission.
     */
    private var cameraStarted = false
    /**
     * Id of the display that hosts camera_view. It is filled by the post in initCameraData and
     * compared by displayListener.
     */
    private var displayId = 0
    /**
     * True between onResume and onStop, and also cleared by submitPhotos. onResult drops codes
     * while it is false.
     */
    private var isResumed = false
    /**
     * Created on the first showCardGuide call and reused after that; its confirm listener is set
     * again on each call.
     */
    private var guideDialog: ConfirmDialog? = null
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Read from the isagin extra. With 0, batches go on to PhotoSubmitActivity. Any nonzero value
     * returns the photos to the caller with result 601, caps the batch at selectorNumber and reads
     * cardType from the intent. The value 1 also hides the single/multi toggle and forces
     * single-shot in several branches.
     */
    private var isAgain = 0
    /**
     * Built the first time confirmModeSwitch runs with a non-empty batch, then reused; its
     * listener and message are set again on every call.
     */
    private var confirmDialog: ConfirmDialog? = null
    /**
     * Created in initCameraData and shut down in onDestroy. initCameraData must run before
     * onDestroy, because reading an unset lateinit throws.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Records which analyzer the last startCamera bound. The content type 4 branch of
     * updateUiForContentType rebinds only while this is false, so switching into scan mode
     * replaces the plain analyzer once.
     */
    private var useScanAnalyzer = false

    /** System callbacks for managing the display and providing access to the system's display. */
    private val displayListener =
        object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) {}

            override fun onDisplayRemoved(displayId: Int) {}

            // Looks up camera_view on each call. findViewById returns null when the view is not in
            // the current layout, and then nothing happens.
            override fun onDisplayChanged(displayId: Int) {
                val view = findViewById<PreviewView>(R.id.camera_view)
                if (view != null) {
                    // displayId stays 0 until the post in initCameraData runs, so earlier changes are
                    // matched against display 0. Only the display hosting the preview updates
                    // capture rotation.
                    if (displayId == this@CameraActivity.displayId && view.display != null) {
                        imageCapture?.targetRotation = view.display.rotation
                    }
                }
            }
        }

    /**
     * Handles results from the picker, from PhotoSubmitActivity and from the storage permission
     * screen. The checks are independent ifs, so one result can hit several branches: request 799
     * with result 599 reruns the permission flow and then finishes. All branches share one try, so
     * an exception in an earlier branch skips the later ones.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Request 799 reruns the camera permission and capture flow, whatever the result code.
            if (requestCode == 799) {
                takePhotoWithPermission()
            }
            // A picker result counts only with request 700, result 701 and data carrying a Photo
            // under the photos extra.
            if (requestCode == 700 && resultCode == 701 && data != null) {
                val uploadPhotoBean = data.getParcelableExtra<Photo>("photos")
                // Re-entry flow: the picked photos go straight back to this activity's caller with
                // result 601 instead of passing through PhotoSubmitActivity.
                if (isAgain != 0) {
                    val intent = Intent()
                    intent.putExtra("photos", uploadPhotoBean)
                    setResult(601, intent)
                    finish()
                } else {
                    startActivityForResult(
                        Intent(this, PhotoSubmitActivity::class.java)
                            .putExtra("photos", uploadPhotoBean)
                            .putExtra("contentType", contentType)
                            .putExtra("cardType", cardType),
                        998)
                    // Clears any half-finished camera batch, so returning from PhotoSubmitActivity
                    // starts with an empty batch.
                    resetTakeModeUi()
                }
            }
            // Result 999 from any child ends this screen. Content types 0 and 1 first open
            // FolderManageActivity with the returned Photo, and type 1 also passes cardType; both
            // do nothing when data is null. Types 2 to 5 and 7 to 10 finish directly, while 6 or
            // any other value keeps the activity open.
            if (resultCode == 999) {
                when (contentType) {
                    0 -> {
                        if (data != null) {
                            val photo = data.getParcelableExtra<Photo>("photos")
                            val intent = Intent(this, FolderManageActivity::class.java)
                                .putExtra("photos", photo)
                                .putExtra("contentType", contentType)
                            startActivity(intent)
                            finish()
                        }
                    }
                    1 -> {
                        if (data != null) {
                            val photo = data.getParcelableExtra<Photo>("photos")
                            val intent = Intent(this, FolderManageActivity::class.java)
                                .putExtra("photos", photo)
                                .putExtra("contentType", contentType)
                                .putExtra("cardType", cardType)
                            startActivity(intent)
                            finish()
                        }
                    }
                    2, 3, 4, 5, 7, 8, 9, 10 -> finish()
                }
            }
            // Result 599 finishes the activity for any request code.
            if (resultCode == 599) {
                finish()
            }
            // Request 1001 proceeds only on API levels above R and only when all-files access is
            // now granted. The picker is then launched with request 700, so its answer reaches the
            // picker branch above.
            if (requestCode == 1001 && Build.VERSION.SDK_INT > Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
                val intent = Intent(this, PhotoPickerActivity::class.java)
                    .putExtra("isagin", isAgain)
                    .putExtra("isSelectorqNumber", selectorNumber)
                    .putExtra("contentType", contentType)
                startActivityForResult(intent, 700)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Back goes through confirmModeSwitch with category 4. That asks before discarding a non-empty
     * batch and otherwise stores isFirst and finishes.
     */
    override fun onBackPressed() {
        confirmModeSwitch(4)
    }

    /**
     * Releases what initCameraData set up. The orientation listener, which is enabled in each
     * onStart, is disabled only here.
     */
    public override fun onDestroy() {
        super.onDestroy()

        // Shut down our background executor
        cameraExecutor.shutdown()

        displayManager.unregisterDisplayListener(displayListener)
        orientationListener.disable()
    }

    /**
     * unbindAll stops the camera while the activity is paused. The restart flag is set only when a
     * provider exists, so a pause before the first provider callback does not trigger a rebind on
     * resume.
     */
    public override fun onPause() {
        super.onPause()
        cameraProvider?.run {
            needsCameraRestart = true
            unbindAll()
        }
    }

    public override fun onResume() {
        super.onResume()
        isResumed = true
        // Rebinds only after an onPause that unbound a provider, and only with camera permission.
        // The flag is cleared in both cases, so a resume without permission does not retry on
        // later resumes.
        if (needsCameraRestart) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startCamera()
            }
            needsCameraRestart = false
        }
    }

    public override fun onStart() {
        super.onStart()
        orientationListener.enable()
    }

    public override fun onStop() {
        super.onStop()
        isResumed = false
    }

    /**
     * Reads the intent, sets up the mode-specific views, the executor and display tracking, then
     * starts the camera if permission is already held. The order matters: contentType and isAgain
     * must be read before the mode checks below, and cameraExecutor must exist before startCamera,
     * whose analyzer and capture callback run on it.
     */
    fun initCameraData() {
        findViewById<TextView>(R.id.rb_take_single).isSelected = true
        findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
        intent?.let { intent ->
            contentType = intent.getIntExtra("contentType", 0)
            // The keys isagin and isSelectorqNumber are spelled the same way in every Intent this
            // class sends.
            isAgain = intent.getIntExtra("isagin", 0)
            selectorNumber = intent.getIntExtra("isSelectorqNumber", 0)
            // cardType is taken from the intent only in the re-entry flow; with isAgain 0 it stays
            // null until a card is chosen.
            if (isAgain != 0) {
                cardType = intent.getStringExtra("cardType")
            }
        }

        // 针对扫码特殊处理
        if (contentType == 4) {
            // Scan mode starts with the toggle and the bottom bar hidden and rb_take_more
            // selected, and shows the scanner overlay.
            findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
            findViewById<TextView>(R.id.rb_take_single).isSelected = false
            findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
            findViewById<ScannerView>(R.id.scanner_view).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ry_bottom_function).visibility = View.GONE
        }

        // Initialize our background executor
        cameraExecutor = Executors.newSingleThreadExecutor()

        // 监听设备旋转的系统服务
        displayManager.registerDisplayListener(displayListener, null)
        // imageCapture is still null here, so this only stores OFF for startCamera to use.
        flashMode = ImageCapture.FLASH_MODE_OFF

        // Wait for the views to be properly laid out
        findViewById<PreviewView>(R.id.camera_view).post {
            // Keep track of the display in which this view is attached
            displayId = findViewById<PreviewView>(R.id.camera_view).display.displayId
        }

        // 限制拍摄张数特殊处理
        if (isAgain != 0) {
            // Re-entry caps the batch at the caller's selectorNumber. updateUiForContentType and
            // applyCardType apply the same override later.
            maxPhotoCount = selectorNumber
        }

        // 刚进入默认单张拍摄
        if (contentType == 0) {
            findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
        }

        // Start the camera only when the permission is already granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED) {
            // Without permission nothing is bound here. The camera starts once
            // takePhotoWithPermission gets the grant, or when the content type 4 branch of
            // updateUiForContentType runs.
            startCamera()
        }
    }

    /**
     * Sets every shared control's visibility for the current mode, so a switch leaves no view from
     * the previous mode showing. The branch is chosen by the contentType field, which
     * confirmModeSwitch assigns before calling. observeViewModel passes -1 and still gets the
     * current mode's layout.
     */
    fun updateUiForContentType(contentType: Int) {
        when (this.contentType) {
            0 -> {
                findViewById<ImageView>(R.id.iv_cameta_light).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_cameta_gril).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.GONE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.GONE
                findViewById<TextView>(R.id.album_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_card_market).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ry_bottom_function).setBackgroundColor(
                    resources.getColor(2131034197))
                // 限制拍摄张数特殊处理
                if (isAgain == 0) {
                    // In content type 0, isAgain 0 allows 20 photos and shows the toggle. isAgain
                    // 1 caps the batch at selectorNumber and forces single-shot. Any other nonzero
                    // value caps at selectorNumber but keeps the toggle.
                    maxPhotoCount = 20
                    findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                } else {
                    maxPhotoCount = selectorNumber
                    if (isAgain == 1) {
                        findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                        findViewById<TextView>(R.id.rb_take_single).isSelected = true
                        findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
                    } else {
                        findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                    }
                }
            }

            1 -> {
                findViewById<ImageView>(R.id.iv_cameta_light).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_cameta_gril).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
                findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.GONE
                findViewById<TextView>(R.id.album_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_card_market).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ry_bottom_function).setBackgroundColor(
                    resources.getColor(2131034203))
                // The card list and the card guide appear only after cardTypes emits in
                // observeViewModel.
                getViewModel().getCardType()
            }

            2 -> {
                findViewById<ImageView>(R.id.iv_cameta_light).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_cameta_gril).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.GONE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.GONE
                findViewById<TextView>(R.id.album_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_card_market).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ry_bottom_function).setBackgroundColor(
                    resources.getColor(2131034197))

                // Here only isAgain 1 applies selectorNumber. For example, isAgain 2 with
                // selectorNumber 5 gives a cap of 5 in type 0 but 20 in type 2.
                if (isAgain != 1) {
                    maxPhotoCount = 20
                    findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                } else {
                    maxPhotoCount = selectorNumber
                    findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                    findViewById<TextView>(R.id.rb_take_single).isSelected = true
                    findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
                }
            }

            4 -> {
                // startCamera picks TextAnalyzer because contentType is already 4, so entering
                // scan mode from another mode rebinds with the scan analyzer. Without permission,
                // the request flow starts the camera once permission is granted.
                if (!useScanAnalyzer) {
                    if (hasPermissions(requiredPermissions, this)) {
                        startCamera()
                    } else {
                        takePhotoWithPermission()
                    }
                }
                findViewById<ImageView>(R.id.iv_cameta_light).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_cameta_gril).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
                findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.GONE
                findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                findViewById<ScannerView>(R.id.scanner_view).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.GONE
                findViewById<TextView>(R.id.album_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_card_market).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ry_bottom_function).setBackgroundColor(
                    resources.getColor(2131034197))
            }

            else -> {
                findViewById<ImageView>(R.id.iv_cameta_light).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_cameta_gril).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.GONE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.GONE
                findViewById<TextView>(R.id.album_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_card_market).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ry_bottom_function).setBackgroundColor(
                    resources.getColor(2131034197))

                // Covers every type other than 0, 1, 2 and 4. The toggle stays hidden in both
                // cases, and isAgain 1 also forces single-shot with the selectorNumber cap.
                if (isAgain != 1) {
                    maxPhotoCount = 20
                    findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                } else {
                    maxPhotoCount = selectorNumber
                    findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                    findViewById<TextView>(R.id.rb_take_single).isSelected = true
                    findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
                }
            }
        }
    }

    /**
     * Uses permission request code 1. When the block runs, it captures if startCamera has already
     * been called and otherwise starts the camera. So the first tap after a fresh grant only opens
     * the viewfinder, and a later tap takes the photo.
     */
    fun takePhotoWithPermission() {
        requestPermission(this, cameraPermissions(), 1) {
            try {
                if (cameraStarted) {
                    takePhotoIfAllowed()
                } else {
                    startCamera()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Resolves the view model through Koin's activity extension.
     */
    override fun createViewModel(): CameraViewModel = getViewModel(clazz = CameraViewModel::class)

    /**
     * Sets the isFirst1 flag, loads state from the intent, asks the view model for the file page,
     * then attaches listeners. Most taps go through runAction, but album_button_one, tv_card_back
     * and the shutter call their handlers directly.
     */
    override fun initView(savedInstanceState: Bundle?) {
        Prefs.put("isFirst1", true)
        TitleBarHelper.setup(this, findViewById<View>(R.id.ly_top_title))
        initCameraData()
        // Called after initCameraData, which fills isAgain and contentType from the intent.
        getViewModel().queryFilesPage(isAgain, contentType)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            confirmModeSwitch(4)
        }

        // The grid icon starts unselected; its click runs ToggleGridAction for this activity.
        findViewById<ImageView>(R.id.iv_cameta_gril).isSelected = false
        findViewById<ImageView>(R.id.iv_cameta_gril).setOnClickListener {
            runAction(this) { ToggleGridAction(this@CameraActivity)() }
        }

        findViewById<ImageView>(R.id.iv_cameta_light).setOnClickListener {
            runAction(this) {
                // Alternates only between OFF and ON. Since initCameraData sets OFF, the first tap
                // turns the flash on. The icon's selected state mirrors ON, and the flashMode
                // setter forwards the change to the bound capture use case.
                flashMode = if (flashMode == ImageCapture.FLASH_MODE_OFF) {
                    ImageCapture.FLASH_MODE_ON
                } else {
                    ImageCapture.FLASH_MODE_OFF
                }
                findViewById<ImageView>(R.id.iv_cameta_light).isSelected = flashMode == ImageCapture.FLASH_MODE_ON
            }
        }

        // Both shot-mode buttons go through confirmModeSwitch, so a non-empty batch is confirmed
        // before it is discarded.
        findViewById<TextView>(R.id.rb_take_single).setOnClickListener {
            runAction(this) { confirmModeSwitch(1) }
        }

        findViewById<RadioButton>(R.id.rb_take_more).setOnClickListener {
            runAction(this) { confirmModeSwitch(2) }
        }

        // Opens the picker with request 700 and the same extras as the 1001 path in
        // onActivityResult. The 700/701 branch there handles the result.
        ClickUtil.setOnClick(findViewById<TextView>(R.id.album_button), object : ClickUtil.OnClickListener {
            override fun onClick() {
                runAction(this@CameraActivity) {
                    startActivityForResult(
                        Intent(this@CameraActivity, PhotoPickerActivity::class.java)
                            .putExtra("isagin", isAgain)
                            .putExtra("isSelectorqNumber", selectorNumber)
                            .putExtra("contentType", contentType),
                        700)
                }
            }
        })

        // Same launch as album_button, but behind a storage permission request with code 0.
        // setupCardMode shows this button in card mode instead of album_button.
        ClickUtil.setOnClick(findViewById<TextView>(R.id.album_button_one), object : ClickUtil.OnClickListener {
            override fun onClick() {
                requestPermission(this@CameraActivity, storagePermissions(), 0) {
                    startActivityForResult(
                        Intent(this@CameraActivity, PhotoPickerActivity::class.java)
                            .putExtra("isagin", isAgain)
                            .putExtra("isSelectorqNumber", selectorNumber)
                            .putExtra("contentType", contentType),
                        700)
                }
            }
        })

        // Ends a multi-shot batch early with whatever photos it holds.
        ClickUtil.setOnClick(findViewById<TextView>(R.id.tv_more_next), object : ClickUtil.OnClickListener {
            override fun onClick() {
                runAction(this@CameraActivity) { submitPhotos() }
            }
        })

        // Category 3 resets the batch, selects multi-shot and hides ly_camera, asking first when
        // photos exist.
        ClickUtil.setOnClick(findViewById<TextView>(R.id.tv_card_back), object : ClickUtil.OnClickListener {
            override fun onClick() {
                confirmModeSwitch(3)
            }
        })

        // The shutter always goes through the permission flow, which may start the camera instead
        // of capturing.
        ClickUtil.setOnClick(findViewById<ImageView>(R.id.take_photo_button), object : ClickUtil.OnClickListener {
            override fun onClick() {
                takePhotoWithPermission()
            }
        })

        // Card-list clicks react only to iv_child_delete, and the tapped item becomes the current
        // card type. For example, tapping position 2 stores 2 in cardPosition, highlights that
        // item, reads data[2].type into cardType and resets the batch. In content type 1 the reset
        // re-applies card mode with tv_card_back visible.
        childAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == R.id.iv_child_delete) {
                    runAction(this@CameraActivity) {
                        cardPosition = position
                        childAdapter.setCheckedPosition(position)
                        cardType = childAdapter.data[position].type
                        resetTakeModeUi(true)
                    }
                }
            }
        })
    }

    /**
     * Shows the batch count and loads the newest path into iv_top_phone. With an empty list the
     * count reads 0, but the previous thumbnail stays.
     */
    fun refreshPhotoPreview() {
        findViewById<TextView>(R.id.tv_phone_number).text = photoPaths.size.toString()
        if (photoPaths.size > 0) {
            Glide.with(this).load(
                photoPaths[photoPaths.size - 1]).into(findViewById<ImageView>(R.id.iv_top_phone))
        }
    }

    /**
     * The limit is checked only in multi-shot mode; in single-shot mode every capture submits
     * straight away in onImageSaved. With maxPhotoCount 20 and 20 paths, the toggle is hidden, a
     * toast shows the limit and no photo is taken.
     */
    fun takePhotoIfAllowed() {
        if (findViewById<RadioButton>(R.id.rb_take_more).isSelected) {
            if (photoPaths.size == maxPhotoCount) {
                findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                ToastUtils.show("最多支持拍摄" + maxPhotoCount + "张")
                return
            }
        }
        takePicture()
    }

    /**
     * Observes two streams. fileNames refreshes the mode layout whenever a non-null list arrives,
     * and cardTypes fills the card list and selects a card.
     */
    override fun observeViewModel() {
        val viewModel = getViewModel()
        viewModel.fileNames.observe(this) { cardList ->
            if (cardList != null) {
                updateUiForContentType(-1)
            }
        }

        viewModel.cardTypes.observe(this) { functions ->
            functions?.let { functionList ->
                findViewById<RecyclerView>(R.id.ry_child_function).adapter = childAdapter
                childAdapter.setNewData(functionList)

                // The first entry shows the guide for the first card type. This needs a non-empty
                // list whose first type is not null, since both are dereferenced.
                if (isAgain == 0) {
                    showCardGuide(childAdapter.data[0].type!!)
                } else {
                    // Re-entry maps the cardType extra to a fixed list index, falling back to 0
                    // for unknown labels, then applies card mode without the back button. For
                    // example, "护照" selects index 4.
                    val type = cardType
                    if (type != null) {
                        val position = when (type) {
                            "银行卡" -> 0
                            "身份证" -> 1
                            "户口本" -> 2
                            "户口本(双拼)" -> 3
                            "护照" -> 4
                            "驾驶证" -> 5
                            "行驶证" -> 6
                            "卡证" -> 7
                            "卡证(双拼)" -> 8
                            else -> 0
                        }
                        childAdapter.setCheckedPosition(position)
                        setupCardMode(type, false)
                    }
                }
            }
        }
    }

    /**
     * Ends the batch. isResumed is cleared first, so scan results still in flight are ignored.
     * Re-entry returns the raw paths with result 601 and finishes. Otherwise it builds a Photo
     * labelled by contentType, resets the camera UI and opens PhotoSubmitActivity with request
     * 998. code is used only in content type 4.
     */
    fun submitPhotos(code: String? = null) {
        isResumed = false
        if (isAgain != 0) {
            val uploadPhotoBean = Photo(photoPaths)
            val data = Intent()
            data.putExtra("photos", uploadPhotoBean)
            setResult(601, data)
            Prefs.put("isFirst", true)
            finish()
        } else {
            val time = System.currentTimeMillis()
            var event = ""
            var success: String? = null

            // contentType 6, or any value not listed, leaves event empty, so the title below is
            // the formatted time alone.
            when (contentType) {
                0 -> event = "文档扫描"
                1 -> event = "电子证件"
                2 -> event = "文字提取"
                3 -> event = "红酒识别"
                4 -> {
                    event = "二维码扫描"
                    success = code
                }
                5 -> event = "格式转换"
                7 -> event = "车辆合格证识别"
                8 -> event = "地标识别"
                9 -> event = "车型识别"
                10 -> event = "印章识别"
            }

            // The title is the event label followed by TimeUtil's formatting of the same timestamp
            // that is stored alongside it. A null cardType becomes an empty string, and an empty
            // or null scan code is stored as null.
            val uploadPhotoBean =
                Photo(
                    photoPaths,
                    event,
                    event + TimeUtil.format(time),
                    cardType ?: "",
                    0,
                    time,
                    scanResult = if (success.isNullOrEmpty()) null else success)

            // resetTakeModeUi assigns a new list instead of clearing the old one, so the list
            // already passed to Photo keeps its paths.
            resetTakeModeUi()

            startActivityForResult(
                Intent(this, PhotoSubmitActivity::class.java)
                    .putExtra("photos", uploadPhotoBean)
                    .putExtra("contentType", contentType)
                    .putExtra("cardType", cardType),
                998)
        }
    }

    /**
     * Discards the batch and restores the single-shot selection, its colours and the visible
     * toggle buttons. isCheck matters only in content type 1, where it becomes setupCardMode's
     * isShowBack. Because setupCardMode selects multi-shot, a reset in type 1 with a card chosen
     * ends in multi-shot unless isAgain is 1.
     */
    fun resetTakeModeUi(isCheck: Boolean = false) {
        // 清空已拍摄的图片路径
        photoPaths = ArrayList()

        // Only multi-shot refreshes the count label, which then reads 0 because the list was just
        // replaced.
        if (findViewById<RadioButton>(R.id.rb_take_more).isSelected) {
            findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
            // 底部数据源重置
            refreshPhotoPreview()
        }
        findViewById<TextView>(R.id.tv_take_more_tip).visibility = View.GONE
        findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.rb_take_single).isSelected = true
        findViewById<RadioButton>(R.id.rb_take_more).isSelected = false

        findViewById<TextView>(R.id.rb_take_single).setTextColor(resources.getColor(2131034159))
        findViewById<TextView>(R.id.rb_take_single).setBackgroundResource(2131165404)
        findViewById<RadioButton>(R.id.rb_take_more).setTextColor(resources.getColor(2131034197))
        findViewById<RadioButton>(R.id.rb_take_more).setBackgroundResource(2131034378)

        findViewById<TextView>(R.id.rb_take_single).visibility = View.VISIBLE
        findViewById<RadioButton>(R.id.rb_take_more).visibility = View.VISIBLE

        // 身份证识别特殊处理
        if (contentType == 1) {
            // The counter goes back to 0/2 and is hidden. applyCardType, reached through
            // setupCardMode, makes it visible again for "卡证(双拼)".
            findViewById<TextView>(R.id.tv_number).text = "0/2"
            findViewById<TextView>(R.id.tv_number).visibility = View.GONE
            cardType?.run {
                setupCardMode(this, isCheck)
            }
            findViewById<FrameLayout>(R.id.fy_more).visibility = View.GONE
            findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
            findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
        }
    }

    /**
     * Captures one still into a new file named by the current time in milliseconds. The callback
     * runs on cameraExecutor, so all work on views and photoPaths is posted to the main thread
     * with runOnUiThread. Throws when the camera has not been bound yet.
     */
    fun takePicture() {
        val imageCapture =
            imageCapture ?: throw IllegalStateException("Camera initialization failed.")

        val metadata =
            ImageCapture.Metadata().apply {
                // No mirroring is requested, matching the back camera that startCamera binds.
                isReversedHorizontal = false
            }

        // Create output file to hold the image
        val photoFile = FileUtil.createFile(this, System.currentTimeMillis().toString() + ".png")
        // Create output options object which contains file + metadata
        val outputOptions =
            ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(metadata).build()

        // Setup image capture listener which is triggered after photo has been taken
        imageCapture.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                // A failed capture is only logged. photoPaths and the UI stay as they were, so the
                // user can tap again.
                override fun onError(exc: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exc.message}")
                    exc.printStackTrace()
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    runOnUiThread {
                        // 收集选择照片路径
                        photoPaths.add(photoFile.absolutePath)
                        // 选择完成或单张拍摄模式返回数据
                        if (photoPaths.size == maxPhotoCount ||
                            findViewById<TextView>(R.id.rb_take_single).isSelected
                        ) {
                            // The batch ends when its size reaches maxPhotoCount or single-shot is
                            // selected. For a "身份证" card with a cap of 2, the first photo takes
                            // the else branch and the second one submits here.
                            submitPhotos()
                            if (contentType == 1) {
                                findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                            }
                        } else {
                            findViewById<TextView>(R.id.tv_take_more_tip).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.rb_take_single).visibility = View.GONE
                            findViewById<RadioButton>(R.id.rb_take_more).visibility = View.GONE
                            findViewById<FrameLayout>(R.id.fy_more).visibility = View.VISIBLE
                            // 更新UI
                            if (contentType == 1) { // 身份证识别是双拼所以做了特殊处理
                                // In card mode, a non-final photo hides album_button_one, shows
                                // rg_single_more and resets the counter before the per-card checks
                                // below.
                                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_number).text = "0/2"
                                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                                // This is reached with two photos only when maxPhotoCount is not
                                // 2, for example a re-entry with selectorNumber 5. The outer check
                                // fails at 2 photos, and this inner check still submits a
                                // two-photo card pair. cardType must be set here, since it is
                                // dereferenced with !!.
                                if ((cardType!!.contains("身份证") ||
                                            cardType!!.contains("户口本(双拼)") ||
                                            cardType!!.contains("卡证(双拼)")) &&
                                    photoPaths.size == 2
                                ) {
                                    submitPhotos()
                                } else if (cardType!!.contains("身份证") && photoPaths.size == 1) {
                                    // After the first photo of "身份证" or "户口本(双拼)", iv_market
                                    // switches to another image. For "卡证(双拼)" the counter shows
                                    // 1/2 instead.
                                    findViewById<ImageView>(R.id.iv_market).setImageResource(2131492891)
                                } else if (cardType!!.contains("户口本(双拼)") && photoPaths.size == 1) {
                                    findViewById<ImageView>(R.id.iv_market).setImageResource(2131492923)
                                } else if (cardType!!.contains("卡证(双拼)") && photoPaths.size == 1) {
                                    findViewById<TextView>(R.id.tv_number).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_number).text = "1/2"
                                }
                            }
                            // Updates the count label and shows the newly saved photo as the
                            // thumbnail.
                            refreshPhotoPreview()
                        }
                    }
                }
            })
    }

    /**
     * Requests the process camera provider asynchronously, and binding happens later in
     * onCameraProviderReady on the main executor. cameraStarted is set before that callback runs.
     */
    @SuppressLint("UnsafeOptInUsageError")
    fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this@CameraActivity)
        cameraProviderFuture.addListener(
            { onCameraProviderReady(cameraProviderFuture) },
            ContextCompat.getMainExecutor(this@CameraActivity))
        cameraStarted = true
    }

    /**
     * The future is already complete when this listener runs, so get() returns at once or throws.
     * On failure a toast is shown and nothing is bound. Otherwise it builds preview, capture and
     * analysis use cases at the current display rotation, picks the analyzer from contentType, and
     * binds all three to the back camera for this activity's lifecycle.
     */
    private fun onCameraProviderReady(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        try {
            cameraProvider = cameraProviderFuture.get()
        } catch (e: InterruptedException) {
            Toast.makeText(this@CameraActivity, "启动相机失败", Toast.LENGTH_SHORT).show()
            return
        } catch (e: ExecutionException) {
            Toast.makeText(this@CameraActivity, "启动相机失败", Toast.LENGTH_SHORT).show()
            return
        }

        // camera_view has no display until it is attached. ROTATION_0 is then used until
        // displayListener or orientationListener update the capture rotation.
        val rotation =
            if (findViewById<PreviewView>(R.id.camera_view).display != null) {
                findViewById<PreviewView>(R.id.camera_view).display.rotation
            } else {
                Surface.ROTATION_0
            }
        val cameraProvider =
            cameraProvider
                ?: throw IllegalStateException("Camera initialization failed.")

        // Preview
        preview =
            Preview.Builder()
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()
        // Quality-first capture that carries the current flashMode. All three use cases request
        // 1080x1920 as a target, and CameraX may pick the closest supported size instead.
        imageCapture =
            ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode)
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()

        // ImageAnalysis
        val imageAnalyzer =
            ImageAnalysis.Builder().setTargetResolution(Size(1080, 1920)).setTargetRotation(rotation).build()
        // contentType is read only at bind time, so changing modes later keeps the old analyzer
        // until something calls startCamera again.
        if (contentType == 4) {
            // 扫码模式使用二维码分析器
            scanEnabled = true
            // Each scan binding reopens the scanEnabled gate before any decoded code can arrive.
            imageAnalyzer.setAnalyzer(cameraExecutor, TextAnalyzer(::onResult))
            useScanAnalyzer = true
        } else {
            imageAnalyzer.setAnalyzer(cameraExecutor, ::analyzeImage)
            useScanAnalyzer = false
        }
        // Must unbind the use-cases before rebinding them
        cameraProvider.unbindAll()

        // Binding happens after unbindAll, so if it throws, no use case stays bound and the
        // failure is only logged.
        try {
            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo
            cameraProvider.bindToLifecycle(
                this@CameraActivity, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture, imageAnalyzer)

            // Attach the viewfinder's surface provider to preview use case
            preview?.setSurfaceProvider(
                findViewById<PreviewView>(R.id.camera_view).surfaceProvider)
        } catch (exc: Exception) {
            Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
        }
    }

    /**
     * Closes every frame, which CameraX requires before it delivers the next frame to the
     * analyzer.
     */
    private fun analyzeImage(image: ImageProxy) {
        image.imageInfo.rotationDegrees
        image.close()
    }

    /**
     * Stores the card type and shows a reusable guide dialog. Its confirm action resets the batch
     * with the back button visible, which in content type 1 applies the card's limit and guide
     * image. It then shows ly_camera and tv_card_back.
     */
    fun showCardGuide(cardType: String) {
        this.cardType = cardType
        if (guideDialog == null) {
            guideDialog =
                ConfirmDialog(
                    this, "", "与打印A4纸扫描相同，可直接用于开户申请、事务办理", false, "开始制作")
        }
        guideDialog!!.setConfirmListener(object : ConfirmDialog.ConfirmListener {
            override fun onClick() {
                resetTakeModeUi(true)
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.VISIBLE
            }
        })
        guideDialog!!.show()
    }

    /**
     * Accepts a code only when all of these hold: the code is non-empty, the screen is resumed,
     * scan mode is active, and no code has been accepted since the last scan binding. submitPhotos
     * then runs through uiAction with the code as the scan result.
     */
    fun onResult(code: String?) {
        if (!code.isNullOrEmpty() && isResumed && contentType == 4 && scanEnabled) {
            // Cleared here on the analyzer thread, before posting, so frames decoded before the
            // posted block runs do not submit again.
            scanEnabled = false
            // 暂停扫码
            uiAction(this) {
                submitPhotos(code)
            }
        }
    }

    /**
     * Routes mode and navigation requests. Category 0 switches the content type to switchType, 1
     * and 2 select single-shot or multi-shot, 3 resets into multi-shot with ly_camera hidden, and
     * any other value stores isFirst and finishes. With photos in the batch, every category waits
     * for the dialog to be confirmed. With an empty batch, 1 and 2 change the selection and show a
     * toast, and the rest act at once.
     */
    fun confirmModeSwitch(category: Int, switchType: Int = 0) {
        if (photoPaths.size > 0) {
            val hint = "切换将放弃已拍摄页面，确定切换吗？"
            // The constructor message depends on the category only when the dialog is first
            // created; setContent after show, below, sets the right text on every later call.
            if (confirmDialog == null) {
                confirmDialog =
                    ConfirmDialog(
                        this, "提示",
                        if (category == 0) {
                            "切换将放弃已拍摄页面，确定切换吗？"
                        } else {
                            "返回将放弃已拍摄页面，确认返回吗？"
                        })
            }
            confirmDialog!!.setConfirmListener(object : ConfirmDialog.ConfirmListener {
                override fun onClick() {
                    when (category) {
                        1, 2 -> {
                            resetTakeModeUi()
                            setTakeModeSelection(category)
                        }
                        3 -> {
                            resetTakeModeUi()
                            findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
                            findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
                        }
                        0 -> {
                            contentType = switchType
                            resetTakeModeUi()
                            updateUiForContentType(switchType)
                        }
                        else -> {
                            Prefs.put("isFirst", true)
                            finish()
                        }
                    }
                }
            })
            // Cancelling leaves the batch and the mode untouched.
            confirmDialog!!.setCancelListener(object : ConfirmDialog.CancelListener {
                override fun onClick() {
                }
            })
            confirmDialog!!.show()
            confirmDialog!!.setContent(
                if (category != 0) {
                    "返回将放弃已拍摄页面，确认返回吗？"
                } else {
                    hint
                })
        } else if (category != 1 && category != 2) {
            if (category == 3) {
                resetTakeModeUi()
                findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
            } else if (category == 0) {
                contentType = switchType
                resetTakeModeUi()
                updateUiForContentType(switchType)
            } else {
                Prefs.put("isFirst", true)
                finish()
            }
        } else {
            // An empty batch needs no reset, so only the selection and its styling change.
            setTakeModeSelection(category)
            ToastUtils.show(
                if (category == 1) {
                    "启用单张拍摄"
                } else {
                    "启用多张拍摄"
                })
        }
    }

    /**
     * Swaps selection, text colour and background between the two buttons. The value 1 selects
     * single-shot, and any other value selects multi-shot.
     */
    fun setTakeModeSelection(category: Int) {
        if (category == 1) {
            findViewById<TextView>(R.id.rb_take_single).isSelected = true
            findViewById<RadioButton>(R.id.rb_take_more).isSelected = false

            findViewById<TextView>(R.id.rb_take_single).setTextColor(resources.getColor(2131034159))
            findViewById<TextView>(R.id.rb_take_single).setBackgroundResource(2131165404)
            findViewById<RadioButton>(R.id.rb_take_more).setTextColor(resources.getColor(2131034197))
            findViewById<RadioButton>(R.id.rb_take_more).setBackgroundResource(2131034378)
        } else {
            findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
            findViewById<TextView>(R.id.rb_take_single).isSelected = false

            findViewById<RadioButton>(R.id.rb_take_more).setTextColor(resources.getColor(2131034159))
            findViewById<RadioButton>(R.id.rb_take_more).setBackgroundResource(2131165404)
            findViewById<TextView>(R.id.rb_take_single).setTextColor(resources.getColor(2131034197))
            findViewById<TextView>(R.id.rb_take_single).setBackgroundResource(2131034378)
        }
    }

    /**
     * Puts the screen into card capture. Multi-shot is selected and the toggle hidden, so the
     * batch ends at maxPhotoCount; album_button is swapped for album_button_one, and ly_camera and
     * the card list are shown. INVISIBLE, unlike GONE, keeps tv_card_back's space in the layout
     * while it is hidden.
     */
    fun setupCardMode(cardMode: String, isShowBack: Boolean) {
        findViewById<TextView>(R.id.rb_take_single).isSelected = false
        findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
        if (isShowBack) {
            findViewById<TextView>(R.id.tv_card_back).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_card_back).visibility = View.INVISIBLE
        }
        findViewById<TextView>(R.id.album_button).visibility = View.GONE
        findViewById<TextView>(R.id.album_button_one).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fy_more).visibility = View.GONE
        findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_take_more_tip).visibility = View.GONE
        findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
        applyCardType(cardMode)
    }

    /**
     * Sets the batch limit and guide image for a card label. "户口本(双拼)", "身份证" and "卡证(双拼)" allow
     * 2, the other known labels allow 20, and an unknown label leaves both unchanged. Re-entry
     * then overrides the limit, so "身份证" gives 2 with isAgain 0 but selectorNumber with isAgain 3.
     */
    fun applyCardType(cardType: String) {
        when (cardType) {
            "户口本(双拼)" -> {
                maxPhotoCount = 2
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492925)
            }
            "身份证" -> {
                maxPhotoCount = 2
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492890)
            }
            "行驶证" -> {
                maxPhotoCount = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492929)
            }
            "驾驶证" -> {
                maxPhotoCount = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492929)
            }
            "户口本" -> {
                maxPhotoCount = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492926)
            }
            "护照" -> {
                maxPhotoCount = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492921)
            }
            "卡证" -> {
                maxPhotoCount = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492926)
            }
            "卡证(双拼)" -> {
                maxPhotoCount = 2
                findViewById<TextView>(R.id.tv_number).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492926)
            }
            "银行卡" -> {
                maxPhotoCount = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492879)
            }
            else -> {}
        }

        // 身份证识别及同样有限制的，用于单张拍摄次数
        if (isAgain == 1) {
            // isAgain 1 undoes the multi-shot choice made by setupCardMode, so each capture
            // submits on its own.
            findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
            findViewById<TextView>(R.id.rb_take_single).isSelected = true
            findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
        }

        // 限制拍摄张数特殊处理
        if (isAgain != 0) {
            maxPhotoCount = selectorNumber
        }
    }

    override fun initListener() {}

    override fun getLayoutId(): Int = 2131427357

    /** Accessors of the action and listener classes. */
    companion object {
        fun getContentType(a: CameraActivity) = a.contentType
        fun setContentType(a: CameraActivity, type: Int) { a.contentType = type }
        fun applyContentTypeUi(a: CameraActivity, type: Int) = a.updateUiForContentType(type)
        /**
         * setCaptureMode goes through confirmModeSwitch, so callers get the same confirmation as
         * the on-screen buttons. setCameraPanelVisible is a reset with the back button shown.
         */
        fun setCaptureMode(a: CameraActivity, mode: Int) = a.confirmModeSwitch(mode)
        fun setCameraPanelVisible(a: CameraActivity) = a.resetTakeModeUi(true)
        fun resetState(a: CameraActivity) = a.resetTakeModeUi()
        fun getImageCapture(a: CameraActivity) = a.imageCapture
        /**
         * Like orientationListener, this has no effect before the first binding.
         */
        fun setDisplayRotation(a: CameraActivity, rotation: Int) { a.imageCapture?.targetRotation = rotation }
        fun readFlashMode(a: CameraActivity) = a.flashMode
        fun applyFlashMode(a: CameraActivity, mode: Int) { a.flashMode = mode }
        fun getIsAgain(a: CameraActivity) = a.isAgain
        fun getSelectorNumber(a: CameraActivity) = a.selectorNumber
        fun childAdapterOf(a: CameraActivity) = a.childAdapter
        fun setCardType(a: CameraActivity, type: String?) { a.cardType = type }
    }
}
