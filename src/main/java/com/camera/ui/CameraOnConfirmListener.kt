/*
 * Handles the confirm button of a ConfirmDialog by branching on the mode captured at construction.
 * Mode 4 closes the activity before anything else happens. Every other mode first shows the camera
 * panel through CameraActivity's static helpers. It then switches the content type, selects
 * multi-shot, or only shows a toast.
 */
package com.camera.ui

import common.ui.util.ToastUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import app.ui.dialog2.ConfirmDialog
import com.rx.scan.quick.R

/**
 * 确认对话框的"确定"回调——按拍摄模式走向不同结果：
 * - 模式4：直接关闭相机页
 * - 模式0：切换内容类型并重新应用界面
 * - 模式3：选中多张拍摄并隐藏 ly_camera
 * - 内容类型不为1时，非0模式仅提示即将启用的拍摄形态
 */
class CameraOnConfirmListener(
    private val mode: Int,
    private val activity: CameraActivity,
    private val contentType: Int,
) : ConfirmDialog.ConfirmListener {
    override fun onClick() {
        when {
            mode == 4 -> activity.finish()  // 直接退出相机页
            else -> {
                CameraActivity.setCameraPanelVisible(activity)
                // This reads the activity's current content type, not the constructor's
                // contentType. For example, mode 3 with current type 1 reaches the mode 3 branch,
                // mode 3 with type 2 only toasts, and mode 1 with type 1 does nothing further.
                if (mode == 0 || CameraActivity.getContentType(activity) == 1) {
                    // 切到新的内容类型：设置旋转→内容类型→应用界面
                    if (mode == 0) {
                        CameraActivity.setDisplayRotation(activity, contentType)
                        CameraActivity.setContentType(activity, contentType)
                        CameraActivity.applyContentTypeUi(activity, contentType)
                    } else if (mode == 3) {
                        activity.findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
                        activity.findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
                    }

                } else {
                    // 仅提示即将启用的拍摄形态
                    ToastUtils.show(
                        if (mode == 1) "启用单张拍摄" else "启用多张拍摄"
                    )
                }
            }
        }
    }
}
