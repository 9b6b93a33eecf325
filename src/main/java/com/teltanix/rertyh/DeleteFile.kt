/*
 * Deletes a FileItem through the repository, then publishes keyEvent on the view model.
 */
package com.teltanix.rertyh

import data.db.bean.FileItem

//删除
suspend fun DeleteFile(
    viewModel: CameraViewModel,
    photoDaoBean: FileItem,
    keyEvent: String
) {

    viewModel.cameraRepository
        .deleteFile(photoDaoBean)
    // Reached only after deleteFile returns without throwing.
    viewModel.keyEvent.value = keyEvent
}
