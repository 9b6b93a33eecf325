/*
 * Launches the camera screen for result with request code 600 while the photo holds fewer than 20
 * images; otherwise it only shows a toast.
 */
package com.elvoro.klkdfd.photodetail

import common.ui.util.ToastUtils
import android.content.Intent
import com.camera.ui.CameraActivity
class AddPhotoAction(private val activity: PhotoDetailActivity) : () -> Unit {
    override fun invoke() {
        // At most 20 photos can be attached
        if (activity.photo!!.images!!.size < 20) {
            activity.startActivityForResult(
                Intent(activity, CameraActivity::class.java)
                    .putExtra("contentType", activity.fileType)
                    .putExtra("isagin", 2)
                    .putExtra("isSelectorqNumber", 20 - activity.photo!!.images!!.size)
                    .putExtra("cardType", activity.typeName), 600
            )
        } else {
            ToastUtils.show("当前已有20张图片，不可继续添加")
        }
    }
}
