/*
 * Collects a folder name from an InputDialog kept on the fragment and inserts the folder through
 * the fragment's view model.
 */
package com.elvoro.photo.ui

import app.widget.common.InputDialog
import common.ui.util.ToastUtils
import data.db.bean.FileItem

/** New folder: the typed name becomes a level-0 folder row; the list reloads once it is stored. */
class NewFolderAction(private val fragment: DocumentListFragment) : () -> Unit {
    override fun invoke() {
        val dialog = fragment.createFolderDialog ?: InputDialog(fragment.requireActivity(), "新建文件夹").also { fragment.createFolderDialog = it }
        dialog.setOnInputConfirmListener { name ->
            if (name.isEmpty()) return@setOnInputConfirmListener ToastUtils.show("文件夹名称不能为空")
            val folder = FileItem().apply { isFolder = true; level = 0; this.name = name; time = System.currentTimeMillis() }
            fragment.mViewModel.insertFile(folder, "insert_fold")
            // The list reloads through onRetry only when keyEvent carries insert_fold.
            fragment.mViewModel.keyEvent.observe(fragment) { if (it == "insert_fold") fragment.onRetry() }
        }
        dialog.show()
        dialog.setup("新建文件夹", null)
    }
}
