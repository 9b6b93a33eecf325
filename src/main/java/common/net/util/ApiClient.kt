package common.net.util

import com.dffggh.jkmnlo.Agreement
import com.dffggh.jkmnlo.BaseResponse
import com.dffggh.jkmnlo.CarIdentyResponse
import com.dffggh.jkmnlo.CarQualityResponse
import com.dffggh.jkmnlo.FeedbackRequest
import com.dffggh.jkmnlo.LocationIdentyResponse
import com.dffggh.jkmnlo.RedWineResponse
import com.dffggh.jkmnlo.SealIdentyResponse
import com.dffggh.jkmnlo.TextResponse
import com.dffggh.jkmnlo.TokenResponse
import com.rx.scan.quick.R
import com.scanner.app.ScanApp
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    @GET("api/agreement/list")
    suspend fun getAgreementList(): BaseResponse<List<Agreement?>>

    @POST("api/feedback")
    suspend fun submitFeedback(@Body request: FeedbackRequest): BaseResponse<Any>

    @GET("oauth/2.0/token?grant_type=client_credentials")
    suspend fun getToken(@Query("client_id") ak: String, @Query("client_secret") sk: String): TokenResponse

    @FormUrlEncoded
    @POST("rest/2.0/image-classify/v1/redwine")
    suspend fun redWine(@Query("access_token") token: String, @FieldMap body: Map<String, String>): RedWineResponse

    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/vehicle_certificate")
    suspend fun carQuality(@Query("access_token") token: String, @FieldMap body: Map<String, String>): CarQualityResponse

    @FormUrlEncoded
    @POST("rest/2.0/image-classify/v1/landmark")
    suspend fun locationIdenty(@Query("access_token") token: String, @FieldMap body: Map<String, String>): LocationIdentyResponse

    @FormUrlEncoded
    @POST("rest/2.0/image-classify/v1/car")
    suspend fun carIdenty(@Query("access_token") token: String, @FieldMap body: Map<String, String>): CarIdentyResponse

    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/seal")
    suspend fun sealIdenty(@Query("access_token") token: String, @FieldMap body: Map<String, String>): SealIdentyResponse

    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/general_basic")
    suspend fun textRecognize(@Query("access_token") token: String, @FieldMap body: Map<String, String>): TextResponse
}

/** Server access: type 1 is the app's API (api_base_url), any other the recognition API (aip_base_url). */
class ApiClient(private val type: Int) {
    fun getService(): ApiService = services.getOrPut(type) {
        val res = if (type == 1) R.string.api_base_url else R.string.aip_base_url
        Retrofit.Builder().baseUrl(ScanApp.getInstance().getString(res))
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService::class.java)
    }

    private companion object {
        val services = HashMap<Int, ApiService>()
    }
}
