/*
 * Hands the access token and parameter map straight to the repository's carIdenty call and returns
 * its ApiResult unchanged.
 */
package com.teltanix.rertyh

import com.dffggh.jkmnlo.CarIdentyResponse
import com.dffggh.jkmnlo.ddssdd.ApiResult

suspend fun CarIdentyResult(
    viewModel: CameraViewModel,
    accessToken: String,
    params: HashMap<String, String>
): ApiResult<CarIdentyResponse> {

    return viewModel.cameraRepository.carIdenty(accessToken,params)
}
