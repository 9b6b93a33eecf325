/*
 * Lets the user pick one photo from a four-column grid of device images, or take a new one, and
 * then opens the next screen chosen by the type extra. initData reads the intent extras, builds
 * the adapter over the shared items list and fills that list through loadImages, which queries
 * MediaStore and shuffles the result. Image clicks keep at most one entry in selectedPositions and
 * selectedPaths, while the camera cell goes through the camera permission check to
 * TakePhotoActivity. When that screen returns, onActivityResult registers the new file, marks
 * position 1 as selected and reloads the grid a second later; startNextActivity then reads
 * selectedPaths[0].
 */
package com.elvoro.klkdfd.jjkkhg.ddeerr

import common.permission.util.PermissionResult
import common.permission.util.PermissionRequest
import app.ui.dialog.AgeSelectDialog
import common.ui.util.runAction
import app.ad.util.AdUtils
import common.permission.util.hasPermissions
import common.ui.util.ToastUtils
import common.ui.util.TitleBarHelper
import common.ui.util.ClickUtil
import common.data.prefs.Prefs
import com.bean.item.PhotoItem
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rx.scan.quick.R
import com.elvoro.klkdfd.jjkkhg.hjnmjk.EditActivity
import com.elvoro.klkdfd.jjkkhg.hjnmjk.PreviewActivity
import com.elvoro.klkdfd.jjkkhg.hjnmjk.ResultActivity
import com.elvoro.klkdfd.seedff.BaseActivity
import java.io.File
import org.greenrobot.eventbus.EventBus
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import app.widget.dialog.LoadingDialog

class PhotoPickActivity : BaseActivity() {
    var adapter: PhotoAdapter? = null
    /**
     * Read from the "type" extra in initData, default 1; startNextActivity acts only for 4, 10,
     * 11, 22 and 23, and onActivityResult treats 7 as a two-step flow.
     */
    var type = 1
        private set
    /**
     * When true, the string event is posted on EventBus on a camera click and after each forward
     * navigation except type 4.
     */
    var cameraToGallery = false
    /**
     * Must match the request code checked in onActivityResult, or the captured photo is ignored.
     */
    private val requestCode = 0x01
    /**
     * Backing list shared with the adapter; loadImages clears and refills it in place, so the
     * adapter must be notified after every change.
     */
    private val items = mutableListOf<PhotoItem>()
    /**
     * Maps an adapter position to true; the click path clears it first, so it holds at most one
     * key.
     */
    val selectedPositions = mutableMapOf<Int, Boolean>()
    /**
     * Filled only by a type 7 capture; loadImages also sorts these paths to the front.
     */
    val pagePaths = mutableListOf<String>()
    /**
     * startNextActivity uses only index 0; an empty list shows the "no photo" toast instead.
     */
    val selectedPaths = mutableListOf<String>()
    private val permissions = arrayOf(Manifest.permission.CAMERA)

    // ===== 对话框 =====
    private var loadingDialog: LoadingDialog? = null
    private var ageDialog: AgeSelectDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_photo_pick

    override fun initViews() {
        // 添加 Fragment
        val flContainer = findViewById<FrameLayout>(R.id.fl_container)
        // Hands the container and the value 1 to AdUtils; nothing else in this class touches the
        // container.
        AdUtils.loaddAdvSplashAds(this, flContainer, 1)

        // 关闭按钮
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }

        // 下一步按钮
        ClickUtil.setOnClick(findViewById(R.id.tv_sure), object : ClickUtil.OnClickListener {
            override fun onClick() {
                runAction(this@PhotoPickActivity) { startNextActivity() }
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Written on every data init, before any extra is read.
        Prefs.put("isFirst", true)
        TitleBarHelper.setup(this, findViewById<RelativeLayout>(R.id.rl))
        TitleBarHelper.init(this)

        // 读取参数
        type = intent.getIntExtra("type", 1)
        // The value is read but not stored.
        intent.getStringExtra("again")
        cameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)

        // 初始化 RecyclerView
        val layoutManager = GridLayoutManager(this, 4).apply { orientation = RecyclerView.VERTICAL }
        findViewById<RecyclerView>(R.id.rv).apply {
            setLayoutManager(layoutManager)
            // Without an animator, the notify calls in onItemClick redraw cells in place with no
            // change animation.
            itemAnimator = null
        }

        // Receives the same list instance that loadImages fills, so no data is copied.
        adapter = PhotoAdapter(this, items, type)
        findViewById<RecyclerView>(R.id.rv).setAdapter(adapter)

        // 加载图片
        loadImages(this)

        // View type 2 spans 3 of the 4 columns; type 1 and any other type span 1.
        adapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
                return if (viewType == 1) 1
                else if (viewType == 2) 3
                else 1
            }
        })

        adapter!!.setOnItemChildClickListener { quickAdapter, view, position ->
            onItemClick(quickAdapter, view, position)
        }
    }


    /**
     * A camera click needs no item data; an image click toggles single selection, so tapping the
     * selected cell empties both selection stores and tapping another cell replaces the old
     * choice.
     */
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val data = adapter.data[position] as PhotoItem
        val id = view.id
        if (id == R.id.iv_camera) {
            if (cameraToGallery) {
                EventBus.getDefault().post("111")
            }
            if (hasPermissions(permissions, this)) {
                startTakePhoto()
            } else {
                requestCameraPermission()
            }
        } else if (id == R.id.iv_iamge) {
            if (selectedPositions.containsKey(position)) {
                selectedPositions.clear()
                this.adapter!!.resetSelection()
                selectedPaths.clear()
                // Only this cell is refreshed; with one selection at most, no other cell shows a
                // mark.
                adapter.notifyItemChanged(position)
            } else {
                selectedPositions.clear()
                this.adapter!!.resetSelection()
                selectedPaths.clear()
                selectedPositions[position] = true
                val path = data.path!!
                selectedPaths.add(path)
                this.adapter!!.setItemSelected(position, true)
                // A full refresh is needed here because the cell that lost its mark can be
                // anywhere in the grid.
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * A denial with or without rationale shows the same dialog, type 1; only full consent opens
     * the camera.
     */
    private fun onPermissionChecked(result: PermissionResult) {
        if (result.allGranted) {
            startTakePhoto()
        } else if (result.shouldShowRationale) {
            showLoadingDialog(1)
        } else {
            showLoadingDialog(1)
        }
    }

    /**
     * Every branch hands selectedPaths[0] on as the "imageUri" extra and finishes this screen;
     * type 4 first waits for an age from the dialog and adds it as "target_age".
     */
    private fun startNextActivity() {
        if (selectedPaths.size > 0) {
            when (type) {
                4 -> {
                    // The dialog is built once and reused, but a fresh listener is set on each
                    // tap, so the latest type and path are used.
                    if (ageDialog == null) ageDialog = AgeSelectDialog(this)
                    ageDialog!!.setListener(object : AgeSelectDialog.OnAgeSelectListener {
                        override fun onSelect(age: Int) {
                            val intent = Intent(this@PhotoPickActivity, EditActivity::class.java)
                            intent.putExtra("type", type)
                            intent.putExtra("imageUri", selectedPaths[0])
                            intent.putExtra("target_age", age)
                            startActivity(intent)
                            finish()
                        }

                        override fun cancel() {}
                    })
                    ageDialog!!.show()
                }

                10 -> {
                    val intent = Intent(this, PreviewActivity::class.java)
                    intent.putExtra("type", type)
                    intent.putExtra("imageUri", selectedPaths[0])
                    startActivity(intent)
                    finish()
                    if (cameraToGallery) EventBus.getDefault().post("111")
                }

                11, 23 -> {
                    val intent = Intent(this, EditActivity::class.java)
                    intent.putExtra("type", type)
                    intent.putExtra("imageUri", selectedPaths[0])
                    startActivity(intent)
                    finish()
                    if (cameraToGallery) EventBus.getDefault().post("111")
                }

                22 -> {
                    val intent = Intent(this, ResultActivity::class.java)
                    intent.putExtra("type", type)
                    intent.putExtra("imageUri", selectedPaths[0])
                    startActivity(intent)
                    finish()
                    if (cameraToGallery) EventBus.getDefault().post("111")
                }

                else -> {}
            }
        } else {
            ToastUtils.show("未选择照片")
        }
    }


    /**
     * The result comes back in onActivityResult under requestCode.
     */
    private fun startTakePhoto() {
        val intent = Intent(this, TakePhotoActivity::class.java)
        intent.putExtra("isTake", true)
        startActivityForResult(intent, requestCode)
    }

    private fun showLoadingDialog(uiType: Int) {
        // A new dialog is made on each call and replaces the reference to any earlier one.
        loadingDialog = LoadingDialog(this, uiType)
        loadingDialog!!.setListener(object : LoadingDialog.Listener {
            override fun onConfirm() {
                // Confirming closes the whole picker; cancelling leaves it open.
                this@PhotoPickActivity.finish()
            }

            override fun onCancel() {

            }
        })
        loadingDialog!!.show()
    }

    // The system permission request is only made once; afterwards the dialog is shown instead
    @SuppressLint("CheckResult")
    private fun requestCameraPermission() {
        if (!Prefs.getBoolean("isHomeFragmentReqPer2")) {
            Prefs.put("isHomeFragmentReqPer2", true)
            PermissionRequest(this@PhotoPickActivity)
                .permissions(*permissions)
                .callback { result -> onPermissionChecked(result) }
        } else {
            if (hasPermissions(permissions, this@PhotoPickActivity)) {
                startTakePhoto()
            } else {
                showLoadingDialog(1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val uri = data.getStringExtra("imageUri")
                if (uri != null) {
                    // On either of the two listed manufacturers at Android Q or later, the
                    // MediaStore insert is skipped and only the scan broadcast runs; on other
                    // devices a failed insert is ignored.
                    if (!((Build.MANUFACTURER.toUpperCase() == "OPPO") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                        if (!((Build.MANUFACTURER.toUpperCase() == "XIAOMI") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                            try {
                                val contentValues = ContentValues()
                                contentValues.put(MediaStore.Images.Media.DATA, uri)
                                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                                contentResolver.insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    contentValues
                                )
                            } catch (e: java.lang.Exception) {
                            }
                        }
                    }
                    sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://$uri")
                        )
                    )
                    val h = Handler()
                    // The grid is rebuilt one second later, not right away; until then position 1
                    // refers to the old list.
                    h.postDelayed({ loadImages(this) }, 1000)
                    adapter!!.resetSelection()
                    selectedPositions.clear()
                    pagePaths.clear()
                    selectedPaths.clear()
                    // Position 1 is marked in every case; with type 7 the path goes to pagePaths
                    // and the button reads step 1 of 2, and otherwise to selectedPaths.
                    selectedPositions[1] = true
                    if (type == 7) {
                        pagePaths.add(uri)
                        adapter!!.markSelected(1, true)
                        findViewById<TextView>(R.id.tv_sure).text = "下一步1/2"
                    } else {
                        selectedPaths.add(uri)
                        adapter!!.setItemSelected(1, true)
                        findViewById<TextView>(R.id.tv_sure).text = "下一步"
                    }
                    adapter?.notifyItemChanged(1)
                }
            }
        }
    }

    /**
     * Returns null when the query yields no cursor or no rows, after items is already cleared;
     * otherwise returns the filtered paths in query order, which callers here ignore.
     */
    fun loadImages(context: Context): List<String>? {
        items.clear()
        val imagePaths = mutableListOf<String>()
        val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        val cursor = contentResolver.query(imageUri, null, null, null, null)
        if (cursor == null || cursor.count <= 0) {
            cursor?.close()
            return null
        }
        while (cursor.moveToNext()) {
            val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            val imagePath: String = cursor.getString(columnIndex)
            var suffix =
                imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length)
            suffix = suffix.toLowerCase()
            if (suffix == "jpg" || suffix == "png" || suffix == "jpeg" || suffix == "bmp") {
                // Rows whose file is no longer on disk are dropped.
                if (File(imagePath).exists()) {
                    imagePaths.add(imagePath)
                }
            }
        }
        cursor.close()

        // 洗牌一次，每次可见顺序不同
        // A photo just taken is already selected at position 1, so it is put first.
        val shuffledPaths = imagePaths.shuffled().sortedByDescending { it in selectedPaths || it in pagePaths }

        // 把洗好的放到 items
        for (path in shuffledPaths) {
            // Every entry gets view type 1, which spans one column.
            items.add(PhotoItem(path, 1))
        }
        // Safe on the first call from initData because the adapter already exists; on a null
        // adapter the notify is skipped.
        adapter?.notifyDataSetChanged()
        return imagePaths
    }


}
