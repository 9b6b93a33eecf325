/*
 * Data holders for the app API's answers, the feedback request and the recognition replies that
 * PhotoSubmitActivity turns into text. Nullable result fields let an answer carry nothing, which
 * that screen then shows as its fallback.
 */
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
class TokenResponse(val access_token: String)

class Words(val words: String)

class RedWineResponse(val result: RedWineResult?)
class RedWineResult(val wineNameCn: String, val color: String)

/**
 * Keys are field names; PhotoSubmitActivity prints each pair as key：words on its own line.
 */
class CarQualityResponse(val words_result: Map<String, Words>?)

class LocationIdentyResponse(val result: LandmarkResult?)
class LandmarkResult(val landmark: String)

class CarIdentyResponse(val result: List<CarResult>?)
class CarResult(val name: String, val year: String)

class SealIdentyResponse(val result: List<SealResult>?)
class SealResult(val major: Words)
class TextResponse(val words_result: List<com.recognition.model.WordsResultBean>?)

class BusinessLicenseResponse
