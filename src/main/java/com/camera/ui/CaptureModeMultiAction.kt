/*
 * Click action that sets the activity's capture mode to 2.
 */
package com.camera.ui

/** 多张拍摄按钮点击动作 */
class CaptureModeMultiAction(private val activity: CameraActivity) : () -> Unit {
    override fun invoke() {
        CameraActivity.setCaptureMode(activity, 2)
    }
}
