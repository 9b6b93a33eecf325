package com.elvoro.klkdfd.photodetail

import android.content.Intent
import com.camera.ui.PhotoSubmitActivity

/** Opens the pages in the submit screen for editing; the edited photo returns under 1008/1009. */
class EditAction(private val activity: PhotoDetailActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivityForResult(
            Intent(activity, PhotoSubmitActivity::class.java)
                .putExtra("photos", activity.photo)
                .putExtra("contentType", activity.fileType)
                .putExtra("cardType", activity.typeName)
                .putExtra("isEdit", true), 1008
        )
    }
}
