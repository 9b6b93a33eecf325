/*
 * Opens a PhotoUploader dialog over the photo's images, keeps it in activity.selectDialog and
 * routes its choices to PhotoSelectCallback.
 */
package com.elvoro.klkdfd.photodetail

import com.fenbelix.textpreview.PhotoUploader

class PhotoPickAction(private val activity: PhotoDetailActivity) : () -> Unit {
    override fun invoke() {
        activity.selectDialog = PhotoUploader(activity, activity.photo!!.images)
        activity.selectDialog!!.show(activity.supportFragmentManager)
        activity.selectDialog!!.setCallback(PhotoSelectCallback(activity))
    }
}
