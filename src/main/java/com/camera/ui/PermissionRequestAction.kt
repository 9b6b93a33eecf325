/*
 * Requests the permissions from cameraPermissions() under request code 0, passing
 * StartPickerAction as the follow-up action that launches the picker.
 */
package com.camera.ui

import common.permission.util.cameraPermissions
import common.permission.util.requestPermissions

/**
 * 申请权限，通过后进入图库选择
 */
class PermissionRequestAction(private val activity: CameraActivity) : () -> Unit {
    override fun invoke() {
        activity.requestPermissions(
            cameraPermissions(),
            0,
            action = StartPickerAction(activity)
        )
    }
}
