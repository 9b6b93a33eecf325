package com.elvoro.photo.ui

import app.ui.dialog2.ConfirmDialog

class DocumentListFragment3(private val fragment: DocumentListFragment):()->Unit {
    override fun invoke() {
        // The dialog is created once and kept on the fragment, so later calls reuse it.
        if (fragment.sortDialog == null) {
            fragment.sortDialog = ConfirmDialog(fragment.requireActivity(), "温馨提示", "确定删除该文件吗？", true)
        }
        fragment.sortDialog!!.setConfirmListener { fragment.deleteFile() }
        fragment.sortDialog!!.show()
        fragment.sortDialog!!.setContent("确定删除该文件吗？")
        fragment.sortDialog!!.setTitle("温馨提示")
    }
}
