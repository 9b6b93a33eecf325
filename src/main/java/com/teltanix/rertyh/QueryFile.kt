/*
 * Loads the file with the given id into selectedPhoto state.
 */
package com.teltanix.rertyh

internal suspend fun CameraViewModel.queryFileTask(id: Int) {
    selectedPhoto.value = cameraRepository.queryFile(id)
}
