/*
 * Cancel callback for ConfirmDialog whose click handler performs no action.
 */
package com.camera.ui

import app.ui.dialog2.ConfirmDialog

/** 对话框的"取消"回调——无操作 */
class EmptyCancelListener(private val mode: Int) : ConfirmDialog.CancelListener {
    override fun onClick() {

    }
}
