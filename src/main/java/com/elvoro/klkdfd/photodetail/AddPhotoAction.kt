package com.elvoro.klkdfd.photodetail

import android.content.Intent
import com.camera.ui.CameraActivity
import common.ui.toast.ToastUtils

class AddPhotoAction(private val activity: PhotoDetailActivity) : () -> Unit {
    override fun invoke() {
        // At most 20 photos can be attached
        if (activity.getPhotoOf()!!.paths!!.size < 20) {
            // The camera gets only the remaining slots, e.g. 17 attached allows 3 more; the result
            // returns under request code 600.
            activity.startActivityForResult(
                Intent(activity, CameraActivity::class.java)
                    .putExtra("contentType", activity.getFileTypeOf())
                    .putExtra("isagin", 2)
                    .putExtra("isSelectorqNumber", 20 - activity.getPhotoOf()!!.paths!!.size)
                    .putExtra("cardType", activity.getTypeNameOf()), 600
            )
        } else {
            ToastUtils.showShort("当前已有20张图片，不可继续添加")
        }
    }
}
