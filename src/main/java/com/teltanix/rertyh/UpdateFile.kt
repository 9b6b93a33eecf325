/*
 * Updates a FileItem through the repository, then publishes keyEvent on the view model.
 */
package com.teltanix.rertyh

import data.db.bean.FileItem

//更新
suspend fun UpdateFile(
    viewModel: CameraViewModel,
    photoDaoBean: FileItem,
    keyEvent: String
) {

    viewModel.cameraRepository
        .updateFile(photoDaoBean)
    // Reached only after updateFile returns without throwing.
    viewModel.keyEvent.value = keyEvent
}
