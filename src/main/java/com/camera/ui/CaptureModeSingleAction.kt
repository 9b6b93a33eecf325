/*
 * Click action that sets the activity's capture mode to 1.
 */
package com.camera.ui

/** 单张拍摄按钮点击动作 */
class CaptureModeSingleAction(private val activity: CameraActivity) : () -> Unit {
    override fun invoke() {
        CameraActivity.setCaptureMode(activity, 1)
    }
}
