/*
 * Replaces the fileList state with whatever the repository query returns.
 */
package com.teltanix.rertyh

internal suspend fun CameraViewModel.fetchFileList() {
    fileList.value = cameraRepository.queryFileList()
}
