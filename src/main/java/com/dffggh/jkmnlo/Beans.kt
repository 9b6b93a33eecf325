package com.dffggh.jkmnlo

/** Answer of the app's API. */
class BaseResponse<T>(val code: Int, val msg: String?, val data: T?)

class Agreement(val protocolType: Int, val protocolUrl: String)

class FeedbackRequest {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var feedbackType = 0
}

// Recognition API answers
class TokenResponse(val access_token: String, val expires_in: Long)

class Words(val words: String)

class RedWineResponse(val log_id: Long, val result: RedWineResult?)
class RedWineResult(val wineNameCn: String, val color: String)

class CarQualityResponse(val log_id: Long, val words_result: Map<String, Words>?)

class LocationIdentyResponse(val log_id: Long, val result: LandmarkResult?)
class LandmarkResult(val landmark: String)

class CarIdentyResponse(val log_id: Long, val color_result: String?, val result: List<CarResult>?)
class CarResult(val name: String, val score: Double, val year: String)

class SealIdentyResponse(val log_id: Long, val result_num: Int, val result: List<SealResult>?)
class SealResult(val type: String, val major: Words, val minor: List<Words>)
class TextResponse(val log_id: Long, val words_result: List<com.recognition.model.WordsResultBean>?)

class BusinessLicenseResponse
