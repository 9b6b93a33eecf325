/*
 * Shows the images of one stored file record and writes renames and image-list changes back into
 * the right level of that record. initialize reads a Photo and an id from the intent and takes
 * mode from the Photo's type. initData asks the view model for the record by id, and its observer
 * finds the entry to edit: the record itself, a child in its children JSON, or a grandchild inside
 * a child's children JSON. renamePhoto and saveImages then change that entry, re-serialise each
 * parent level and hand the whole record to updateFile, reacting when keyEvent reports the
 * matching tag. saveToStorage exports the images as one PDF or as PNGs added to the gallery, after
 * startSave requests storage permission.
 */
package com.elvoro.klkdfd.photodetail

import common.ui.util.TitleBarHelper
import common.ui.util.ToastUtils
import common.ui.util.ClickUtil
import common.data.prefs.Prefs
import common.io.FileUtil
import app.ad.util.AdUtils
import common.ui.util.runAction
import common.permission.util.storagePermissions
import common.permission.util.requestPermission
import com.fenbelix.textpreview.LoadingDialog
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.model.photo.Photo
import com.teltanix.rertyh.CameraViewModel
import com.adapter.photo.ChooseAdapter
import com.adapter.photo.PhotoAdapter
import com.bean.item.PhotoItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenbelix.textpreview.PhotoUploader
import com.rx.scan.quick.R
import com.elvoro.klkdfd.seedff.BaseActivity2

import data.db.bean.FileItem
import org.koin.androidx.viewmodel.ext.android.getViewModel

import java.io.File
import java.lang.reflect.Type

/**
 * The view model type is CameraViewModel, which createViewModel obtains through Koin.
 */
class PhotoDetailActivity : BaseActivity2<CameraViewModel>() {

    /**
     * Left empty; the views are wired up in initialize.
     */
    override fun initView() {

    }

    override fun getLayoutId(): Int {
        return 2131427369
    }

    /**
     * Together with typeName, decides in canAddImages whether more images may be added.
     */
    var fileType = 0
    /**
     * Read from the intent extra "id" (default 0) and passed to queryFile in initData.
     */
    var photoId = 0
    var typeName: String? = null
    /**
     * Copied from Photo.type: 0 edits the loaded record itself, 1 edits an entry of its children
     * list, 2 edits an entry of a child's own children list.
     */
    var mode = 0
    var selectDialog: PhotoUploader? = null
    var loadingDialog: LoadingDialog? = null
    /**
     * Index into childDatas of the edited entry. In mode 1 it equals childDatas.size when no child
     * matches, so the size > childIndex guards in renamePhoto and saveImages skip the save.
     */
    var childIndex = 0
    var photo: Photo? = null
    var position = 0
    /**
     * Index into childTwoDatas of the edited grandchild, set only in mode 2.
     */
    var childTwoIndex = 0
    /**
     * Blank until the selectedPhoto observer receives the record; every save sends this whole
     * object to updateFile.
     */
    var fileDao: FileItem = FileItem()
    /**
     * The parsed children of fileDao; edits go here first and are then written back into
     * fileDao.children as JSON.
     */
    var childDatas: MutableList<FileItem> = ArrayList<FileItem>()
    /**
     * The parsed children of the matched child in mode 2; edits are written back into
     * childDatas[childIndex].children.
     */
    var childTwoDatas: MutableList<FileItem> = ArrayList<FileItem>()
    var imageList: MutableList<PhotoItem> = ArrayList<PhotoItem>()
    val chooseAdapter by lazy { ChooseAdapter(this) }
    val photoAdapter by lazy { PhotoAdapter(this) }


    /**
     * Shows the loading dialog before the query; the observer dismisses it whether or not a record
     * comes back.
     */
    override fun initData() {
        viewModel.let {
            showLoadingDialog()
            viewModel.queryFile(photoId)
            it.selectedPhoto.observe(this) { fileItem ->
                if (fileItem != null) {
                    fileDao = fileItem
                    when (mode) {
                        0 -> {
                            fileType = fileItem.type
                            typeName = fileDao.name
                        }

                        1 -> {
                            // A TypeToken is used because Gson cannot recover the element type
                            // from an erased List class, so it supplies List<FileItem> for
                            // parsing.
                            val listType: Type = object : TypeToken<List<FileItem>>() {}.type
                            val gson = Gson()
                            if (!fileDao.children.isNullOrEmpty()) {
                                childDatas = gson.fromJson<MutableList<FileItem>>(fileDao.children, listType)
                            } else {
                                childDatas = ArrayList()
                            }
                            // Past the end until the photo is found, so no other child is saved over.
                            childIndex = childDatas.size
                            if (childDatas.size > 0) {
                                for (i in childDatas.indices) {
                                    // The child is matched by Photo time (its creation time). childIndex and the type
                                    // and name fields change only when a match is found.
                                    if (childDatas[i].time == photo!!.time) {
                                        childIndex = i
                                        fileType = childDatas[i].type
                                        typeName = childDatas[i].name
                                        break
                                    }
                                }
                            }
                        }

                        2 -> {
                            val gson = Gson()
                            val listType: Type = object : TypeToken<List<FileItem>>() {}.type
                            if (!fileDao.children.isNullOrEmpty()) {
                                childDatas = gson.fromJson<MutableList<FileItem>>(fileDao.children, listType)
                            } else {
                                childDatas = ArrayList()
                            }
                            if (childDatas.size > 0) {
                                // The label lets the inner match leave both loops at once.
                                // childTwoDatas then still holds the matched child's list, and
                                // later saves write back into that list. Without a match it is
                                // emptied, so saves skip rather than write into the wrong child.
                                outer@ for (i in childDatas.indices) {
                                    if (!childDatas[i].children.isNullOrEmpty()) {
                                        childTwoDatas = gson.fromJson<MutableList<FileItem>>(childDatas[i].children, listType)
                                    }
                                    // A child without its own children leaves the list from the
                                    // previous child in place here, and it is emptied again at the
                                    // end of that pass.
                                    if (childTwoDatas.size > 0) {
                                        for (j in childTwoDatas.indices) {
                                            if (childTwoDatas[j].time == photo!!.time) {
                                                childIndex = i
                                                childTwoIndex = j
                                                fileType = childTwoDatas[j].type
                                                typeName = childTwoDatas[j].name
                                                break@outer
                                            }
                                        }
                                    }
                                    childTwoDatas = ArrayList()
                                }
                            }
                        }
                    }
                    // For example, with fileType 0 and 19 images the add button shows; with 20 it
                    // is hidden.
                    if (canAddImages()) {
                        findViewById<TextView>(R.id.tv_add).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tv_add).visibility = View.GONE
                    }
                    loadingDialog?.dismiss()
                } else {
                    loadingDialog?.dismiss()
                    ToastUtils.show("当前文件已被删除")
                    finish()
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    fun startSave(type: Int) {
        saveType = type  // 保存保存类型到全局变量
        requestPermission(this, storagePermissions(), 0) {
            saveToStorage(type)
        }
    }

    /**
     * 0 means no save is pending, and the 1001 branch then does nothing.
     */
    var saveType = 0

    /**
     * Request 600 with result 601 appends the returned images, and 1008 with result 1009 replaces
     * them; both then store the full list. Any exception here, such as from a missing photo or
     * extra, is caught and ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 600 && resultCode == 601 && data != null) {
                val photos = data.getParcelableExtra<Photo>("photos")
                photo!!.images!!.addAll(photos?.images!!)
                photoAdapter.notifyDataSetChanged()
                photo?.let {
                    showLoadingDialog()
                    // The whole image list is collected, not only the new images, because
                    // saveImages overwrites the stored list.
                    val urlStr: MutableList<String> = mutableListOf()
                    for (i in it.images!!.indices) {
                        urlStr.add(it.images!![i])
                    }
                    saveImages(urlStr)

                    // Only exactly 20 hides the add button; for example, 18 existing images plus 2
                    // returned ones reach it.
                    if (urlStr.size == 20) {
                        findViewById<TextView>(R.id.tv_add).visibility = View.GONE
                    }


                }
            }
            if (requestCode == 1008 && resultCode == 1009) {
                if (data != null) {
                    val photos = data.getParcelableExtra<Photo>("photos")
                    // A new empty list is set first, so the returned images replace the old ones
                    // rather than being appended.
                    photo!!.images = ArrayList()
                    photo!!.images!!.addAll(photos?.images!!)
                    photoAdapter.setNewData(photo!!.images)
                    photo?.let {
                        showLoadingDialog()
                        val urlStr: MutableList<String> = mutableListOf()
                        for (i in it.images!!.indices) {
                            urlStr.add(it.images!![i])
                        }
                        saveImages(urlStr)
                    }
                }
            } else if (requestCode == 1001 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager() && saveType != 0) {
                    saveToStorage(saveType)
                }
            }
        } catch (e: Exception) {
        }
    }



    override fun onDestroy() {
        super.onDestroy()
    }



    /**
     * The dialog is created once and then reused, and each call shows it again.
     */
    fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this, 1)
        }
        loadingDialog!!.show(supportFragmentManager)
    }


    /**
     * Writes the new name into the entry chosen by mode and the indices, rebuilds each parent's
     * children JSON and saves fileDao under the "complate_update_name" tag. When keyEvent reports
     * that tag, it sets the "isrefresh" flag and updates the Photo title and the header.
     */
    fun renamePhoto(s: String) {
        when (mode) {
            0 -> {
                fileDao.name = s
                viewModel.let {
                    viewModel.updateFile(fileDao, "complate_update_name")
                    viewModel.keyEvent.observe(this) {
                        if (it == "complate_update_name") {
                            Prefs.put("isrefresh", true)
                            photo!!.title = s
                            findViewById<TextView>(R.id.tv_title).text = s
                        }
                    }
                }
            }

            1 -> {
                // Without a match, childIndex equals childDatas.size, so no rename is written.
                if (childDatas!!.size > childIndex) {
                    childDatas!!.get(childIndex).name = s
                    val gson = Gson()
                    fileDao.children = gson.toJson(childDatas)
                    viewModel.let {
                        viewModel.updateFile(fileDao, "complate_update_name")
                        viewModel.keyEvent.observe(this) {
                            if (it == "complate_update_name") {
                                Prefs.put("isrefresh", true)
                                photo!!.title = s
                                findViewById<TextView>(R.id.tv_title).text = s
                            }
                        }
                    }
                }
            }

            2 -> {
                // Without a match, initData empties childTwoDatas, so this check fails and nothing
                // is written. For example, with childIndex 1 and childTwoIndex 0, the name goes
                // into childDatas[1]'s children list, and both JSON levels are rebuilt from the
                // inside out.
                if (childTwoDatas!!.size > childTwoIndex && childDatas!!.size > childIndex) {
                    childTwoDatas!!.get(childTwoIndex).name = s
                    val gson = Gson()
                    childDatas!!.get(childIndex).children = gson.toJson(childTwoDatas)
                    fileDao.children = gson.toJson(childDatas)
                    viewModel.let {
                        viewModel.updateFile(fileDao, "complate_update_name")
                        viewModel.keyEvent.observe(this) {
                            if (it == "complate_update_name") {
                                Prefs.put("isrefresh", true)
                                photo!!.title = s
                                findViewById<TextView>(R.id.tv_title).text = s
                            }
                        }
                    }

                }
            }
        }
    }


    /**
     * Reads the Photo from the "photos" extra and sets mode from its type; initData's observer
     * branches on that mode.
     */
    override fun initialize(savedInstanceState: Bundle?) {

        Prefs.put("isFirst", true)
        Prefs.put("isFirst2", true)
        val rly_top = findViewById<RelativeLayout>(R.id.rl_top)
        TitleBarHelper.setup(this, rly_top)
        findViewById<ImageView>(R.id.iv_back).setImageResource(2131492920)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_right).text = "批量"
        findViewById<RecyclerView>(R.id.ry_photo).apply {
            adapter = photoAdapter
        }
        intent?.let {
            photo = it.getParcelableExtra<Photo>("photos")
            photoId = it.getIntExtra("id", 0)
            photo?.let {
                mode = it.type
                findViewById<TextView>(R.id.tv_title).text = it.title
                // The adapter gets the images only when the list is non-null and non-empty.
                if (it.images != null && it.images!!.size > 0) {
                    photoAdapter.setNewData(it.images)
                }
            }
        }

        // Each action button passes an action object built with this activity to runAction; the
        // tap handling goes through ClickUtil for all but this one.
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            runAction(this, BatchModeAction(this))
        }
        // The left text button returns the screen to normal mode.
        findViewById<TextView>(R.id.tv_left).setOnClickListener { v: View? -> showNormalMode() }
        ClickUtil.setOnClick(findViewById<TextView>(R.id.tv_delete), object : ClickUtil.OnClickListener {
            override fun onClick() {
                runAction(this@PhotoDetailActivity, DeleteAction(this@PhotoDetailActivity))

            }
        })
        ClickUtil.setOnClick(findViewById<TextView>(R.id.tv_edit), object : ClickUtil.OnClickListener {
            override fun onClick() {
                runAction(this@PhotoDetailActivity, EditAction(this@PhotoDetailActivity))

            }
        })
        ClickUtil.setOnClick(findViewById<TextView>(R.id.tv_add), object : ClickUtil.OnClickListener {
            override fun onClick() {
                runAction(this@PhotoDetailActivity, AddPhotoAction(this@PhotoDetailActivity))

            }
        })
        ClickUtil.setOnClick(findViewById<TextView>(R.id.tv_share), object : ClickUtil.OnClickListener {
            override fun onClick() {
               runAction(this@PhotoDetailActivity, PhotoPickAction(this@PhotoDetailActivity))

            }
        })
        AdUtils.loaddAdvSplashAds(this, findViewById<FrameLayout?>(R.id.fl_container_complte), 1)
    }


    /**
     * Saves the record under the "complate_update_images" tag. When keyEvent reports that tag, it
     * sets the "isrefresh" flag, closes the loading dialog the caller opened and refreshes
     * chooseAdapter.
     */
    fun uploadImages(fileItem: FileItem) {
        viewModel.let {


            viewModel.updateFile(fileItem, "complate_update_images")
            viewModel.keyEvent.observe(this) {
                if (it == "complate_update_images") {
                    Prefs.put("isrefresh", true)
                    loadingDialog?.dismiss()
                    chooseAdapter.notifyDataSetChanged() // 立即更新UI
                }
            }
        }


    }

    /**
     * Resolves the view model through Koin's getViewModel for CameraViewModel.
     */
    override fun createViewModel(): CameraViewModel {
        return getViewModel(clazz = CameraViewModel::class)
    }


    /**
     * Restores the normal header and bottom bar and hides the selection list; the title is read
     * from photo, so photo must be set.
     */
    fun showNormalMode() {

        findViewById<TextView>(R.id.tv_left).text = ""
        findViewById<TextView>(R.id.tv_left).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title).text = photo!!.title
        findViewById<TextView>(R.id.tv_right).text = "批量"
        findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
        findViewById<RecyclerView>(R.id.ry_photo_choose).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rly_photo).visibility = View.VISIBLE
    }

    //将图片保存到本地和相册
    fun saveToStorage(type: Int) {
        // Type 1 writes one PDF, named by the current milliseconds, in the app-named folder under
        // the save directory, appending each image as a page in list order. The toast appears
        // after the last page only if the file exists; with no images the loop never runs and
        // nothing is shown.
        if (type == 1) {
            val localPath = FileUtil.saveDirectory().getPath() + "/" + resources.getString(com.umeng.umzid.R.string.app_name)
            val imgFile = File(localPath + "/" + System.currentTimeMillis() + ".pdf")
            for (i in photo!!.images!!.indices) {
                FileUtil.appendPdfPage(photo!!.images!!.get(i), imgFile.getAbsolutePath())
                if (i == photo!!.images!!.size - 1) {
                    if (imgFile.exists()) {
                        ToastUtils.show("保存本地成功")
                    }
                }
            }
        } else if (type == 2) {
            // Type 2 saves each image as a PNG named by the current milliseconds, inserts a
            // MediaStore image row, copies the file's bytes into that row's output stream and then
            // broadcasts a media scan for the file path.
            val localPath = FileUtil.saveDirectory().getPath() + "/" + resources.getString(com.umeng.umzid.R.string.app_name)
            for (i in photo!!.images!!.indices) {
                val localDir = File(localPath)
                if (localDir.exists() == false) {
                    localDir.mkdirs()
                }
                // 构造文件对象
                val imgFile = File(localPath, System.currentTimeMillis().toString() + ".png")
                // 进行保存
                FileUtil.saveImage(photo!!.images!!.get(i), imgFile.getAbsolutePath())
                // 把文件插入到系统图库
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DISPLAY_NAME, imgFile.name)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                val uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                getContentResolver().openOutputStream(uri)!!.use { imgFile.inputStream().copyTo(it) }
                // 最后通知图库更新
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + imgFile.getAbsolutePath())
                    )
                )
            }
            // Shown once after the loop, including when the list is empty.
            ToastUtils.show("保存成功")
        }


    }

    /**
     * Stores the image paths as a JSON array in the edited entry, then re-serialises each parent
     * level. In mode 2 with ["a","b"], the grandchild's imagesJson becomes that array, then
     * childDatas[i].children and fileDao.children are rebuilt in that order.
     */
    fun saveImages(urlStr: MutableList<String>) {

        when (mode) {
            0 -> {
                val gson = Gson()
                var fileBeanJson: String? = gson.toJson(urlStr)
                // In mode 0 the list is stored on the record itself, so there are no children
                // levels to rebuild.
                fileDao.images= fileBeanJson
                uploadImages(fileDao)
            }
            1-> {
                // This uses the same no-match guard as renamePhoto: an out-of-range index skips
                // the save, and the loading dialog stays open.
                if(childDatas!!.size>childIndex){
                    val gson = Gson()
                    var fileBeanJson: String? = gson.toJson(urlStr)
                    childDatas!!.get(childIndex).images= fileBeanJson
                    fileDao.children =  gson.toJson(childDatas)
                    uploadImages(fileDao)
                }
            }
            2-> {
                if(childTwoDatas!!.size>childTwoIndex&& childDatas!!.size>childIndex){
                    val gson = Gson()
                    var fileBeanJson: String? = gson.toJson(urlStr)
                    childTwoDatas!!.get(childTwoIndex).images= fileBeanJson
                    childDatas!!.get(childIndex).children =  gson.toJson(childTwoDatas)
                    fileDao.children =  gson.toJson(childDatas)
                    uploadImages(fileDao)
                }
            }
        }
    }

    /**
     * Only fileType 0, or fileType 1 with one of the five listed names, allows adding, and only
     * below 20 images. For example, fileType 1 with a listed name and 12 images gives true,
     * another name gives false, and fileType 2 always gives false.
     */
    fun canAddImages(): Boolean {
        if (fileType == 0) {
            return photo!!.images!!.size < 20
        } else if (fileType == 1) {
            if (typeName != null) {
                when (typeName) {
                    "卡证", "护照", "户口本", "银行卡", "驾驶证" -> return photo!!.images!!.size < 20
                }
            }
        }
        return false
    }
}
