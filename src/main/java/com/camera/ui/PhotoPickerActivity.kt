/*
 * Lists the device's gallery images, lets the user pick one or several, copies the picked files
 * into new app files and hands their paths back to the calling screen. initView reads the launch
 * extras to set the content type and the selection limit, then loadPhotos fills the photos list
 * that backs the adapter. Each tap goes through the adapter's selection calls, after which the
 * handler reads isChoose from photos to keep selectedCount in step. The next-step button runs
 * processSelectedPhotos through runAction; it copies every chosen file, reports progress and ends
 * in finishWithResult, relying on selectedCount matching the number of chosen items.
 */
package com.camera.ui

import common.ui.util.ToastUtils
import common.ui.util.TitleBarHelper
import common.ui.util.TimeUtil
import common.ui.util.ClickUtil
import common.data.prefs.Prefs
import common.ui.util.runAction
import common.io.FileUtil
import app.ad.util.AdUtils
import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.album.adapter.PhotoAdapter
import com.elvoro.klkdfd.seedff.BaseActivity
import com.model.photo.Photo
import com.fenbelix.textpreview.LoadingDialog
import com.bean.item.PhotoItem
import com.rx.scan.quick.R
import java.io.File

class PhotoPickerActivity : BaseActivity() {

    // 非0时最多可选张数改为 selectorNumber
    private var isAgain: Int = 0

    /**
     * 0、文档扫描；1、电子证件；2、文字提取；3、红酒识别；4、二维码扫描；
     * 5、格式转换；6、拍照翻译；7、车辆合格证识别；8、地标识别；9、车型识别；
     * 10、印章识别
     */
    private var contentType: Int = 0

    /**
     * 已选择图片的数量
     */
    private var selectedCount = 0

    //重新选择时需要获取的图片的张数
    private var selectorNumber = 0


    /**
     * Created on the first processing run and reused after that; postProgress only updates it
     * while its dialog is showing.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Read by the next-step click: while true, a tap does not start another processing run.
     */
    private var processing = false // 正在处理的标记

    private var cardType: String? = null
    /**
     * Each item's isChoose flag records the user's choice, and processing copies only the items
     * that have it set.
     */
    private var photos: MutableList<PhotoItem> = ArrayList()
    private val adapter by lazy { PhotoAdapter(this) }

    /**
     * 保存图片的路径
     */
    private var savedPaths = ArrayList<String>()

    /**
     * 最多可选的图片张数，默认20张
     */
    private var maxCount = 20

    /**
     * 获取本地的照片
     *
     * @param context 上下文
     */
    fun loadPhotos(context: Context) {
        // Cleared first so that a repeated load does not add duplicate entries.
        this.photos.clear()
        val uri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver: ContentResolver = context.getContentResolver()
        // With no projection, selection or sort order, the query returns every column of every
        // image row in the provider's default order.
        val cursor = contentResolver.query(uri, null, null, null, null)
        if ((cursor == null || cursor.getCount() <= 0)) {
            try {
                if (Build.VERSION.SDK.toInt() < 14) {
                    cursor?.close()
                    return
                }
            } catch (e: Exception) {
            }
        }

        while (cursor!!.moveToNext()) {
            val path =
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA))
            // The suffix is the text after the last dot, lowercased, so "/a/IMG.JPG" gives "jpg";
            // a path with no dot yields the whole lowercased path, which fails the check below.
            val suffix = path.substring(path.lastIndexOf(".") + 1, path.length).lowercase()
            if ((suffix == "jpg" || suffix == "png" || suffix == "jpeg" || suffix == "bmp")) {
                val targetImg = File(path)
                // Rows whose file is no longer on disk are left out of the list.
                if (targetImg.exists()) {
                    val photo = PhotoItem()
                    photo.path = path
                    this.photos.add(photo)
                }
            }
        }
        cursor.close()

        try {
            if (Build.VERSION.SDK.toInt() < 14) {
                cursor?.close()
            }
        } catch (e: Exception) {
        }
        val rvPhotoAlbum = findView<RecyclerView>(R.id.rv_photo_album)
        rvPhotoAlbum.adapter = adapter


        adapter.setNewData(this.photos) //初始化展示默认部分
    }

    override fun initView(savedInstanceState: Bundle?) {
        Prefs.put("isFirst", true)

        findView<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        val intent = getIntent()
        if (intent != null) {
            // 获取传递过来的内容类型
            contentType = intent.getIntExtra("contentType", 0)
            // Becomes the limit only when the isagin extra is nonzero.
            selectorNumber = intent.getIntExtra("isSelectorqNumber", 0)
            isAgain = intent.getIntExtra("isagin", 0)

            val s = intent.getStringExtra("cardType")
            if (s != null) {
                cardType = s
                // Card types that are not listed keep the default of 20; the two-sided types and
                // 身份证 allow 2.
                when (cardType) {
                    "卡证" -> maxCount = 20
                    "卡证(双拼)" -> maxCount = 2
                    "护照" -> maxCount = 20
                    "身份证" -> maxCount = 2
                    "驾驶证" -> maxCount = 20
                    "银行卡" -> maxCount = 20
                    "户口本(双拼)" -> maxCount = 2
                    "户口本" -> maxCount = 20
                    "行驶证" -> maxCount = 20
                }
            }

            // Checked after the card-type mapping, so a re-selection limit replaces that value,
            // even when selectorNumber is 0.
            if (isAgain != 0) {
                maxCount = selectorNumber
            }
        }
        val lyTopTitle = findView<View>(R.id.ly_top_title)
        TitleBarHelper.setup(this, lyTopTitle)

        // 从相册中获取图片
        loadPhotos(this)


        // 单选或多选
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_choose) {
                // 红酒识别、二维码扫描、格式转换、车辆合格证识别、地标识别 为单选
                if (contentType == 3 || contentType == 4 || contentType == 5 ||
                    contentType == 7 || contentType == 8
                ) {
                    // For single-choice types the count is set to 1, whatever was chosen before.
                    this.adapter.selectOnly(position)
                    selectedCount = 1
                } else {
                    // The limit only blocks choosing another item; an item that is already chosen
                    // can still be cleared at the limit.
                    if (selectedCount == maxCount && !photos.get(position).isChoose && contentType != 4) {
                        ToastUtils.show("最多支持选择${maxCount}张")
                    } else {
                        this.adapter.toggleChoose(position)
                        // The flag is read after the toggle, so a newly chosen item raises the
                        // count and a cleared one lowers it.
                        if (photos.get(position).isChoose)
                            selectedCount++
                        else
                            selectedCount--
                    }
                }

                findView<TextView>(R.id.tv_selector_number).text = "已选择图片${selectedCount}张"
            }
        }

        // 下一步
        ClickUtil.setOnClick(findView<TextView>(R.id.tv_next_step), object : ClickUtil.OnClickListener {
            override fun onClick() {
                // With nothing chosen, a prompt is shown and no processing starts.
                if (selectedCount > 0) {
                    if (!processing) showLoadingDialog()
                } else {
                    ToastUtils.show("请选择图片")
                }
            }
        })

        AdUtils.loaddAdvSplashAds(this, findView<FrameLayout>(R.id.fl_container), 1)
    }

    /**
     * 显示进度条
     */
    private fun showLoadingDialog() {
        runAction(this) { processSelectedPhotos() }
    }


    /**
     * 向 LoadingDialog 上报进度（在主线程更新 UI）
     */
    private fun postProgress(processed: Int) {
        // Posted to the UI thread, so progress can be reported from whichever thread runs the
        // processing.
        runOnUiThread {
            loadingDialog?.takeIf { it.dialog != null && it.dialog!!.isShowing }
                ?.setProgress(processed, selectedCount)
        }
    }

    /**
     * 遍历照片
     */
    @SuppressLint("SuspiciousIndentation")
    private fun processSelectedPhotos() {
        var picturesPaths = ArrayList<String>()
        // savedPaths refers to this same list, so every path added below is counted in
        // savedPaths.size.
        savedPaths = picturesPaths

        if (loadingDialog == null) loadingDialog = LoadingDialog(this)
        loadingDialog!!.show(supportFragmentManager)
        postProgress(0)


        var processed = 0

        for (i in photos.indices) {
            // Chosen items with a null or empty path are skipped and do not advance the progress.
            if (photos.get(i).isChoose && photos.get(i).path != null && photos[i].path!!.isNotEmpty()) {
                val targetImg = File(photos[i].path!!)
                if (targetImg.exists()) {
                    val outFile =
                        FileUtil.createFile(this, "${System.currentTimeMillis()}.jpg")
                    FileUtil.copyFile(photos[i].path!!, outFile.absolutePath)
                    picturesPaths.add(outFile.absolutePath)

                    processed++
                    // 上报进度（在主线程更新UI）
                    postProgress(processed)

                    // 全部处理完成，最后一个文件保存后
                    if (savedPaths.size == selectedCount ) {
                        // Once the copies reach selectedCount, e.g. the third copy with 3 chosen,
                        // the dialog closes and the result is returned from inside the loop.
                        loadingDialog?.dismiss()
                        finishWithResult()
                    }
                }
            }
        }
        // A chosen photo whose file is gone or whose path is empty is skipped, so the count above
        // is never reached: close the dialog and return the copies that were made.
        if (processed < selectedCount) {
            // This handles the shortfall only; if every chosen file was copied, the loop above has
            // already returned the result.
            loadingDialog?.dismiss()
            if (processed > 0) finishWithResult()
        }

    }

    /**
     * 完成所有处理，把结果返回给上个页面
     */
    private fun finishWithResult() {
        // Content types outside 0 to 10 give an empty title.
        val title = when (contentType) {
            0 -> "文档扫描"
            1 -> "电子证件"
            2 -> "文字提取"
            3 -> "红酒识别"
            4 -> "二维码扫描"
            5 -> "格式转换"
            6 -> "拍照翻译"
            7 -> "车辆合格证识别"
            8 -> "地标识别"
            9 -> "车型识别"
            10 -> "印章识别"
            else -> ""
        }

        val now = System.currentTimeMillis()
        // The second string is the title followed by the formatted creation time, and the missing
        // card type becomes an empty string.
        val photo = Photo(
            savedPaths,
            title,
            title + TimeUtil.format(now),
            cardType ?: "",
            0,
            now
        )

        val data = Intent().apply {
            putExtra("photos", photo)
        }
        // The caller gets result code 701, with the Photo stored under "photos".
        setResult(701, data)
        finish()
    }



    override fun getLayoutId(): Int = R.layout.pp_activity_photo_picker

    override fun initData() = Unit

    /**
     * Keyed by view id; the first lookup's result, null included, is kept for later calls.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    fun <T : View?> findView(resId: Int): T {
        // The cast is unchecked, so asking for the wrong view type fails only where the result is
        // used.
        @Suppress("UNCHECKED_CAST")
        return viewCache.getOrPut(resId) { findViewById(resId) } as T
    }
}
