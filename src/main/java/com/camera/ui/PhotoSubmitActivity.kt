/*
 * Keeps the intent's photo as shared state: the pager adapter reads its images list directly, and
 * the retake, crop and export actions reach it through the public fields. Confirm routes first by
 * isEdit and then by contentType. Recognition answers arrive through the view model's LiveData
 * wired in observeViewModel, pass through showResult and then saveResult, and the screen finishes
 * only when the view model reports the result_save key event.
 */
package com.camera.ui

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.ui.dialog2.ConfirmDialog
import com.baidu.ocr.ui.crop.CropView
import com.bumptech.glide.Glide
import com.fenbelix.textpreview.PhotoTextDialog
import com.google.gson.Gson
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elvoro.klkdfd.seedff.BaseActivity2
import com.model.photo.Photo
import com.recognition.model.WordsResultBean
import com.rx.scan.quick.R
import com.teltanix.rertyh.CameraViewModel
import common.data.prefs.Prefs
import common.net.util.ApiClient
import common.ui.util.ClickUtil
import common.ui.util.ToastUtils
import data.db.bean.FileItem
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File

/**
 * Submit screen: shows the taken pages; crop, export and retake a page. Confirm returns 999 with the photos
 * (1009 at once when opened to edit); recognition types (3, 7, 8, 9, 10) first recognise the first page, text
 * extraction (2) every page's text (shown in [PhotoTextDialog]); these and the QR scan (4) store the result first.
 */
class PhotoSubmitActivity : BaseActivity2<CameraViewModel>() {
    /**
     * Filled in initView from the photos extra; every later read uses !! and expects that extra to
     * be present.
     */
    var photo: Photo? = null
    var selectedPhoto: Photo? = null
    var adapter: BaseQuickAdapter<String, BaseViewHolder>? = null
    /**
     * While true, the second crop tap does nothing; toggleCrop only ever sets it.
     */
    var processing = false
    var retakeDialog: ConfirmDialog? = null
    /**
     * onActivityResult replaces the page at this index; the pager does not update it.
     */
    var currentItemIndex = 0
    /**
     * Taken from the contentType extra and 0 when missing; it chooses the confirm branch.
     */
    var contentType = 0
    var cardType: String? = null

    override fun getLayoutId() = R.layout.activity_photo_submit

    override fun createViewModel(): CameraViewModel = getViewModel(clazz = CameraViewModel::class)

    override fun initView(savedInstanceState: Bundle?) {
        photo = intent.getParcelableExtra("photos")
        contentType = intent.getIntExtra("contentType", 0)
        cardType = intent.getStringExtra("cardType")
        val pager = findViewById<ViewPager2>(R.id.imgs_viewpager)
        // The adapter is given photo.images itself, so replacing an entry there and notifying the
        // adapter shows the new page.
        adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_submit_page, photo!!.images) {
            override fun convert(holder: BaseViewHolder, item: String) {
                Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_page))
            }
        }
        pager.adapter = adapter
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The title counts from one; the second of 3 pages shows 2/3.
                findViewById<TextView>(R.id.tv_title).text = "${position + 1}/${photo!!.images.size}"
            }
        })
        // A QR scan (type 4) brings its decoded text instead of pages.
        photo!!.scanResult?.let { findViewById<TextView>(R.id.tv_scan_result).apply { text = it; visibility = View.VISIBLE } }
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        ClickUtil.setOnClick(findViewById(R.id.tv_retake)) { RetakeAction(this)() }
        ClickUtil.setOnClick(findViewById(R.id.tv_export)) { ExportAction(this)() }
        ClickUtil.setOnClick(findViewById(R.id.tv_crop)) { toggleCrop() }
        ClickUtil.setOnClick(findViewById(R.id.tv_confirm)) { confirm() }
    }

    /** First tap shows the current page in the crop view; the second crops it (CropAction). */
    private fun toggleCrop() {
        val layer = findViewById<View>(R.id.fl_crop)
        val button = findViewById<TextView>(R.id.tv_crop)
        if (layer.visibility != View.VISIBLE) {
            val page = findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
            // The crop view gets the page the pager shows at the moment of the first tap.
            findViewById<CropView>(R.id.crop_view).setFilePath(photo!!.images[page])
            layer.visibility = View.VISIBLE
            button.text = "完成"
        } else if (!processing) {
            // Set before CropAction runs, so a quick repeat tap cannot start a second crop.
            processing = true
            CropAction(this)()
            layer.visibility = View.GONE
            button.text = "裁剪"
        }
    }

    private fun confirm() {
        // Edit mode skips recognition and storage and returns the photo at once.
        if (intent.getBooleanExtra("isEdit", false)) return finishWith(photo!!)
        if (contentType == 2) return extractText()
        if (contentType in intArrayOf(3, 7, 8, 9, 10)) return recognize()
        // A scan without text is still stored and returned, with empty text.
        if (contentType == 4) return saveResult(photo!!.scanResult ?: "")
        finishWith(photo!!)
    }

    private fun finishWith(result: Photo) {
        // Repeats the isEdit check from confirm to pick 1009 or 999.
        setResult(if (intent.getBooleanExtra("isEdit", false)) 1009 else 999, Intent().putExtra("photos", result))
        finish()
    }

    /**
     * Requests an access token with the keys stored in Prefs, sending empty strings for missing
     * keys; a failure propagates to the caller's try block.
     */
    private suspend fun token() =
        ApiClient(2).getService().getToken(Prefs.getString("baidu_ak") ?: "", Prefs.getString("baidu_sk") ?: "").access_token

    /** Recognises each page's words (one [WordsResultBean] a page) and shows them; back closes the dialog. */
    private fun extractText() {
        lifecycleScope.launch {
            val pages = try {
                val token = token()
                // Pages are sent one after another with the same token; one failure drops every
                // page's result and only a toast shows.
                photo!!.images.map { path ->
                    val body = hashMapOf("image" to Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP))
                    // A page with no words becomes empty text; the lines within one page are
                    // joined with newlines.
                    WordsResultBean(ApiClient(2).getService().textRecognize(token, body).words_result.orEmpty().joinToString("\n") { it.words })
                }
            } catch (e: Exception) {
                return@launch ToastUtils.show("识别失败")
            }
            val dialog = PhotoTextDialog(this@PhotoSubmitActivity, pages)
            dialog.actionListener = object : PhotoTextDialog.OnActionListener {
                override fun onActionSelected(position: Int) {
                    if (position == 0) dialog.dismiss()
                    // Option 1 stores the text of all pages separated by newlines, so pages "a"
                    // and "b\nc" give "a\nb\nc".
                    if (position == 1) saveResult(pages.joinToString("\n") { it.words })
                }
            }
            dialog.show(supportFragmentManager)
        }
    }

    /** Stores the result document (its text as label) at the top level, then returns it with the text as scanResult. */
    private fun saveResult(text: String) {
        val doc = FileItem().apply {
            name = photo!!.title
            type = contentType
            typeName = photo!!.typeName
            // Page paths are stored as a JSON string array, the form DocumentAdapter parses to
            // find its cover.
            images = Gson().toJson(photo!!.images)
            label = text
            time = System.currentTimeMillis()
        }
        val vm = getViewModel()
        vm.insertFile(doc, "result_save")
        // Each call adds another observer, and it finishes only on the matching key, so the screen
        // closes once the insert is reported.
        vm.keyEvent.observe(this) { if (it == "result_save") finishWith(photo!!.apply { scanResult = text }) }
    }

    /** Posts the first page (base64) to the recognition call of [contentType] with a token for the stored keys. */
    private fun recognize() {
        // The first page is read and encoded on the main thread, before the coroutine starts.
        val image = Base64.encodeToString(File(photo!!.images[0]).readBytes(), Base64.NO_WRAP)
        val body = hashMapOf("image" to image)
        lifecycleScope.launch {
            val token = try {
                token()
            } catch (e: Exception) {
                return@launch ToastUtils.show("识别失败")
            }
            val vm = getViewModel()
            // Types 3, 7, 8 and 9 map to their own calls; the else arm serves 10, the only other
            // type that confirm sends here.
            when (contentType) {
                3 -> vm.redWine(token, body)
                7 -> vm.carQuality(token, body)
                8 -> vm.locationIdenty(token, body)
                9 -> vm.carIdenty(token, body)
                else -> vm.sealIdenty(token, body)
            }
        }
    }

    override fun observeViewModel() {
        val vm = getViewModel()
        vm.redWineResult.observe(this) { showResult(it.result?.let { r -> "${r.wineNameCn} ${r.color}" }) }
        // Each map entry becomes its own line, so {"name": Words("x")} shows as name：x.
        vm.carQualityResult.observe(this) { showResult(it.words_result?.entries?.joinToString("\n") { (k, v) -> "$k：${v.words}" }) }
        vm.locationIdentyResult.observe(this) { showResult(it.result?.landmark) }
        vm.carIdentyResult.observe(this) { showResult(it.result?.joinToString("\n") { c -> "${c.name} ${c.year}" }) }
        vm.sealIdentyResult.observe(this) { showResult(it.result?.joinToString("\n") { s -> s.major.words }) }
    }

    /** Shows the recognised text; OK stores it and returns the photo with it as scanResult. */
    private fun showResult(text: String?) {
        // Null or empty text becomes the fixed fallback, and the fallback is what OK stores.
        val result = if (text.isNullOrEmpty()) "未识别到结果" else text
        AlertDialog.Builder(this).setTitle("识别结果").setMessage(result)
            .setPositiveButton("确定") { _, _ -> saveResult(result) }
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The retaken shot (601 from the camera) replaces the page chosen in the retake listener.
        val shot = data?.getParcelableExtra<Photo>("photos")?.images?.firstOrNull()
        // Only request 600 with result 601 and a shot present counts; any other result leaves the
        // pages unchanged.
        if (requestCode == 600 && resultCode == 601 && shot != null) {
            photo!!.images[currentItemIndex] = shot
            adapter!!.notifyItemChanged(currentItemIndex)
        }
    }
}
