/*
 * Launches PhotoPickerActivity for a result, forwarding the again flag, selector number and
 * content type. These values are read from the activity at click time, not when the action is
 * built.
 */
package com.camera.ui

import android.content.Intent

/** 启动 PhotoPickerActivity（请求码 700） */
class StartPickerAction(private val activity: CameraActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivityForResult(
            Intent(activity, PhotoPickerActivity::class.java)
                .putExtra("isagin", CameraActivity.getIsAgain(activity))
                .putExtra("isSelectorqNumber", CameraActivity.getSelectorNumber(activity))
                .putExtra("contentType", CameraActivity.getContentType(activity)),
            700
        )

    }
}
