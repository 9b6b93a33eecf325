/*
 * Hands the access token and parameter map straight to the repository's sealIdenty call and
 * returns its ApiResult unchanged.
 */
package com.teltanix.rertyh

import com.dffggh.jkmnlo.SealIdentyResponse
import com.dffggh.jkmnlo.ddssdd.ApiResult

suspend fun SealIdentyResult(
    viewModel: CameraViewModel,
    accessToken: String,
    params: HashMap<String, String>
): ApiResult<SealIdentyResponse> {

    return viewModel.cameraRepository.sealIdenty(accessToken,params)
}
