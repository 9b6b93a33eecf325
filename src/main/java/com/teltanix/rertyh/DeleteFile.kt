package com.teltanix.rertyh

import app.data.bean.LayoutUtil

//删除
suspend fun DeleteFile(
    viewModel: CameraViewModel,
    photoDaoBean: LayoutUtil,
    keyEvent: String
) {

    viewModel.getCameraRepository()
        .deleteFile(photoDaoBean)
    // Set only after the delete returns; if it throws, keyEvent keeps its old value.
    viewModel.keyEvent.value = keyEvent
}
