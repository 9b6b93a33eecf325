/*
 * Asks for camera access through requestCamera, handing over StartPickerAction as the action that
 * opens the photo picker.
 */
package com.camera.ui

import common.permission.util.requestCamera

/**
 * 确认相机权限后，进入图库选择界面
 */
class PermissionCheckAction(private val activity: CameraActivity) : () -> Unit {
    override fun invoke() {
        activity.requestCamera(
            action = StartPickerAction(activity)
        )

    }
}
