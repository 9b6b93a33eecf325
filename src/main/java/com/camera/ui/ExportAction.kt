/*
 * Opens an export dialog for the activity's current photo, passing the current time and the
 * photo's title, and lets ExportCallback handle the result; nothing happens while photo is null.
 */
package com.camera.ui

import app.ui.dialog2.ExportDialog
import com.model.photo.Photo

internal class ExportAction(private val activity: PhotoSubmitActivity) : Function0<Unit> {
    override operator fun invoke() {
        val photo: Photo? = activity.photo
        if (photo != null) {
            val exportDialog: ExportDialog = ExportDialog(activity, System.currentTimeMillis(), photo.title)
            exportDialog.setOnExportListener(ExportCallback(activity))
            exportDialog.show()
        }
    }
}
