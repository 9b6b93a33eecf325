/*
 * Flips the stored flash mode between off and on, then copies the stored value to the ImageCapture
 * when one exists.
 */
package com.camera.ui

import androidx.camera.core.ImageCapture

/** 闪光灯开关按钮点击动作 */
class ToggleFlashAction(private val activity: CameraActivity) : () -> Unit {
    override fun invoke() {
        // Any mode other than FLASH_MODE_OFF, FLASH_MODE_AUTO included, switches to off.
        if (CameraActivity.readFlashMode(activity) == ImageCapture.FLASH_MODE_OFF) {
            CameraActivity.applyFlashMode(activity, ImageCapture.FLASH_MODE_ON)
        } else {
            CameraActivity.applyFlashMode(activity, ImageCapture.FLASH_MODE_OFF)
        }
        // The value is re-read after applying, so ImageCapture receives whatever applyFlashMode
        // stored.
        CameraActivity.getImageCapture(activity)?.flashMode = CameraActivity.readFlashMode(activity)
    }
}
