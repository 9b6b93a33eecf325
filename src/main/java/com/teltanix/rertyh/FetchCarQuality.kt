/*
 * Suspends on the repository's carQuality call with the given token and body, returning its
 * ApiResult unchanged.
 */
package com.teltanix.rertyh

import com.dffggh.jkmnlo.CarQualityResponse
import com.dffggh.jkmnlo.ddssdd.ApiResult
import java.util.HashMap

internal suspend fun CameraViewModel.fetchCarQuality(access_token: String, body: HashMap<String, String>): ApiResult<CarQualityResponse> {
    val response = cameraRepository.carQuality(access_token, body)
    return response
}
