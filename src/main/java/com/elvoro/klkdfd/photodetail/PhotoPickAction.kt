package com.elvoro.klkdfd.photodetail

import com.fenbelix.textpreview.PhotoUploader

class PhotoPickAction(private val activity: PhotoDetailActivity) : () -> Unit {
    override fun invoke() {
        // Each pick replaces the stored dialog with a new one for the photo's path.
        activity.setSelectDialogOf(PhotoUploader(activity, activity.getPhotoOf()!!.path))
        activity.getSelectDialogOf()!!.show(activity.supportFragmentManager)
        activity.getSelectDialogOf()!!.setCallback(PhotoSelectCallback(activity))
    }
}
