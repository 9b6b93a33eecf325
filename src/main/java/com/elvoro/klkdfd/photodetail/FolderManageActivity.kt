/*
 * Reads the captured document from the intent, opens FolderSaveDialog at once and again on each
 * tap of save, and turns the chosen place into a new FileItem. A top-level save inserts that item,
 * while a folder save rewrites the parent folder's children JSON and updates that row. Completion
 * arrives on keyEvent under TAG, which sets the refresh flag and shows SuccessDialog.
 */
package com.elvoro.klkdfd.photodetail

import android.os.Bundle
import android.view.View
import app.ui.dialog.SuccessDialog
import com.elvoro.klkdfd.seedff.BaseActivity2
import com.fenbelix.textpreview.FolderSaveDialog
import com.google.gson.Gson
import com.model.photo.Photo
import com.rx.scan.quick.R
import com.teltanix.rertyh.CameraViewModel
import common.data.prefs.Prefs
import data.db.bean.FileItem
import org.koin.androidx.viewmodel.ext.android.getViewModel

/** Saves a captured document ("photos", "contentType", "cardType") into the place chosen in [FolderSaveDialog]. */
class FolderManageActivity : BaseActivity2<CameraViewModel>() {
    private var photo: Photo? = null
    private var contentType = 0
    private var cardType: String? = null

    override fun getLayoutId() = R.layout.activity_folder_manage

    override fun createViewModel(): CameraViewModel = getViewModel(clazz = CameraViewModel::class)

    override fun initView(savedInstanceState: Bundle?) {
        // photo stays null if the extra is missing, and save then falls back to defaults and an
        // empty image list.
        photo = intent.getParcelableExtra("photos")
        contentType = intent.getIntExtra("contentType", 0)
        cardType = intent.getStringExtra("cardType")
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_save).setOnClickListener { showSaveDialog() }
        showSaveDialog()
    }

    private fun showSaveDialog() {
        val dialog = FolderSaveDialog(this, viewModel)
        // The folder is read from folders at index before step is checked, so folders must be
        // non-null and index in range even for a top-level save.
        dialog.listener = FolderSaveDialog.SaveConfirmListener { _, folders, step, index, child, childSource, selectedItems ->
            save(folders!![index], step, child, childSource, selectedItems)
        }
        dialog.show(supportFragmentManager)
    }

    /** Step 0 stores the document at the top level, step 1 in the chosen folder, step 2 in its chosen sub-folder. */
    private fun save(folder: FileItem, step: Int, child: Int, childSource: List<FileItem>, selectedItems: List<FileItem>) {
        val gson = Gson()
        val doc = FileItem().apply {
            // The name prefers cardType, then the photo title, then the fixed default text.
            name = cardType ?: photo?.title ?: "扫描文档"
            type = contentType
            typeName = cardType ?: photo?.typeName
            images = gson.toJson(photo?.images ?: ArrayList<String>())
            label = photo?.label
            time = System.currentTimeMillis()
            level = step
        }
        if (step == 0) {
            viewModel.insertFile(doc, TAG)
        } else {
            if (step == 1) {
                folder.children = gson.toJson(childSource + doc)
            } else {
                // child counts only folder entries. With childSource [doc, folderA, folderB],
                // child 1 picks folderB. filter keeps the same objects, so the next line
                // serialises the changed sub-folder.
                childSource.filter { it.isFolder }[child].children = gson.toJson(selectedItems + doc)
                folder.children = gson.toJson(childSource)
            }
            viewModel.updateFile(folder, TAG)
        }
        // Insert and update both report under the same TAG, so this one observer covers both
        // paths.
        viewModel.keyEvent.observe(this) {
            if (it == TAG) {
                Prefs.put("isrefresh", true)
                SuccessDialog(this).show()
            }
        }
    }

    private companion object {
        const val TAG = "folder_save"
    }
}
