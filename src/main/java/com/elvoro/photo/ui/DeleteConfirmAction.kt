/*
 * Asks for confirmation before deleting a file, creating the fragment's ConfirmDialog on first use
 * and reusing it afterward; confirming calls fragment.deleteFile.
 */
package com.elvoro.photo.ui

import app.ui.dialog2.ConfirmDialog

class DeleteConfirmAction(private val fragment: DocumentListFragment):()->Unit {
    override fun invoke() {
        if (fragment.deleteDialog == null) {
            fragment.deleteDialog = ConfirmDialog(fragment.requireActivity(), "温馨提示", "确定删除该文件吗？", true)
        }
        fragment.deleteDialog!!.setConfirmListener(object : ConfirmDialog.ConfirmListener {
            override fun onClick() = fragment.deleteFile()
        })
        fragment.deleteDialog!!.show()
        // Content and title are set again after show on every call.
        fragment.deleteDialog!!.setContent("确定删除该文件吗？")
        fragment.deleteDialog!!.setTitle("温馨提示")
    }
}
