/*
 * Turns sensor orientation degrees into a Surface rotation and applies it to the activity's
 * current ImageCapture.
 */
package com.camera.ui

import android.view.OrientationEventListener
import android.view.Surface

/** 方向监听器：按设备方向更新拍照的目标旋转角度 */
class OrientationListener(private val activity: CameraActivity) : OrientationEventListener(activity) {
    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return
        }
        // Each range is centred on 90, 180 or 270 degrees and maps inversely. For example, 100
        // gives ROTATION_270, and 315 through 44 falls to ROTATION_0.
        val rotation = when (orientation) {
            in 45..134 -> Surface.ROTATION_270
            in 135..224 -> Surface.ROTATION_180
            in 225..314 -> Surface.ROTATION_90
            else -> Surface.ROTATION_0
        }
        // The ?. skips the update while no ImageCapture exists.
        CameraActivity.getImageCapture(activity)?.targetRotation = rotation
    }
}
