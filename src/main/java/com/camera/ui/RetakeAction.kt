/*
 * Shows the activity's shared retake confirmation dialog, creating it on first use, and attaches a
 * new RetakeConfirmListener on every call, so confirming starts the camera for a retake.
 */
package com.camera.ui

import app.ui.dialog2.ConfirmDialog

internal class RetakeAction(private val activity: PhotoSubmitActivity) : Function0<Unit> {
    override operator fun invoke() {
        if (activity.retakeDialog == null) {
            val confirmDialog: ConfirmDialog = ConfirmDialog(activity, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？")
            activity.retakeDialog = confirmDialog
        }
        val dialog: ConfirmDialog = activity.retakeDialog!!
        val retakeconfirmListener: RetakeConfirmListener = RetakeConfirmListener(activity)
        dialog.setConfirmListener(retakeconfirmListener)
        activity.retakeDialog!!.show()
        // Title and content are set again after show, on the same instance that RetakeAltAction
        // also reuses.
        activity.retakeDialog!!.setTitle("重拍替换")
        activity.retakeDialog!!.setContent("重拍替换将删除当前图片，确定重拍吗？")
    }
}
