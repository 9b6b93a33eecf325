package com.teltanix.rertyh

internal suspend fun CameraViewModel.queryFileList() {
    // The repository's result replaces the whole list; nothing is merged with previous entries.
    _fileList.value = cameraRepository.queryFileList()
}
