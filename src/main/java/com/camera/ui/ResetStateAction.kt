/*
 * Retake click action that delegates entirely to CameraActivity.resetState.
 */
package com.camera.ui

/** 重拍按钮点击动作 */
class ResetStateAction(private val activity: CameraActivity) : () -> Unit {
    override fun invoke() {
        CameraActivity.resetState(activity)
    }
}
