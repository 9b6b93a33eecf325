package com.teltanix.rertyh

import app.data.bean.LayoutUtil

//更新
suspend fun UpdateFile(
    viewModel: CameraViewModel,
    photoDaoBean: LayoutUtil,
    keyEvent: String
) {

    viewModel.getCameraRepository()
        .updateFile(photoDaoBean)
    // Set only after the update returns; if it throws, keyEvent keeps its old value.
    viewModel.keyEvent.value = keyEvent
}
