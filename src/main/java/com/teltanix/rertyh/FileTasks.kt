package com.teltanix.rertyh

import com.dffggh.jkmnlo.LocationIdentyResponse
import com.dffggh.jkmnlo.RedWineResponse
import com.dffggh.jkmnlo.ddssdd.ApiResult
import data.db.bean.FileItem

//插入
suspend fun insertFileTask(keyEvent: String, viewModel: CameraViewModel, photoDaoBean: FileItem) {
    viewModel.cameraRepository.insertFile(photoDaoBean)
    viewModel.timestamp.value = System.currentTimeMillis()
    viewModel.keyEvent.value = keyEvent
}

suspend fun fetchLocationIdenty(viewModel: CameraViewModel, accessToken: String, params: HashMap<String, String>): ApiResult<LocationIdentyResponse> =
    viewModel.cameraRepository.locationIdenty(accessToken, params)

suspend fun fetchRedWine(viewModel: CameraViewModel, accessToken: String, params: HashMap<String, String>): ApiResult<RedWineResponse> =
    viewModel.cameraRepository.redWine(accessToken, params)
