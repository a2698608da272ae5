package app.net.client

import java.util.HashMap

import com.fenbetra.cnxmsj.epskks.BusinessLicenseResponse
import com.fenbetra.cnxmsj.epskks.CarIdentyResponse
import com.fenbetra.cnxmsj.epskks.CarQualityResponse
import com.fenbetra.cnxmsj.epskks.ConfigQuery
import com.fenbetra.cnxmsj.epskks.ConfigValueData
import com.fenbetra.cnxmsj.epskks.FeedbackRequest
import com.fenbetra.cnxmsj.epskks.GeneralBasicResponse
import com.fenbetra.cnxmsj.epskks.ApiResult
import com.fenbetra.cnxmsj.epskks.LocationIdentyResponse
import com.fenbetra.cnxmsj.epskks.PetByClassResponse
import com.fenbetra.cnxmsj.epskks.ProtocolInfo
import com.fenbetra.cnxmsj.epskks.RedWineResponse
import com.fenbetra.cnxmsj.epskks.SealIdentyResponse
import com.pskdk.cndjs.cnjsj.ApiResponse

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Paths without a scheme resolve against the base URL passed to createService, so each call must
 * use a service built with the matching hostType. Paths given as full https URLs ignore the base
 * URL and always go to that host. The form-encoded recognition calls send the access token as a
 * query parameter and the fields as the form body. The getAccessToken call has a relative path, so it
 * only reaches the token endpoint when the service was built with the host that serves it. Its
 * result is untyped, so callers must cast or inspect it. petByClass takes page and pagesize as
 * given, with no bounds checked here.
 */
interface ApiService {
    /**
     * 获取配置列表
     */
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun getConfigList(@Body request: ConfigQuery): ApiResponse<ConfigValueData>

    /**
     * 获取协议配置
     */
    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getConfig(): ApiResponse<List<ProtocolInfo>>

    /**
     * 营业执照识别
     */
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/business_license")
    @FormUrlEncoded
    suspend fun businessLicense(@Query("access_token")  accessToken: String, @FieldMap fields: HashMap<String, String>): BusinessLicenseResponse


    /**
     * 意见反馈添加
     */
    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun addFeedback(@Body body: FeedbackRequest): ApiResponse<String>

    /**
     * 印章识别
     */
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/seal")
    @FormUrlEncoded
    suspend fun sealIdenty(@Query("access_token")  accessToken: String, @FieldMap fields: HashMap<String, String>): SealIdentyResponse

    /**
     * 按名称查询宠物
     */
    @GET("pet/query")
    suspend fun queryPet(@Query("appkey") appKey: String, @Query("name") name: String): ApiResult


    /**
     * 葡萄酒类型识别
     */
    @POST("https://aip.baidubce.com/rest/2.0/image-classify/v1/redwine")
    @FormUrlEncoded
    suspend fun redWine(@Query("access_token")  accessToken: String, @FieldMap fields: HashMap<String, String>): RedWineResponse


    /**
     * 接口授权
     */
    @POST("oauth/2.0/token")
    suspend fun getAccessToken(@QueryMap params: Map<String, Any?>): Any


    /**
     * 车辆证书识别
     */
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/vehicle_certificate")
    @FormUrlEncoded
    suspend fun carQuality(@Query("access_token")  accessToken: String, @FieldMap fields: HashMap<String, String>): CarQualityResponse


    /**
     * 车辆识别
     */
    @POST("https://aip.baidubce.com/rest/2.0/image-classify/v1/car")
    @FormUrlEncoded
    suspend fun carIdenty(@Query("access_token")  accessToken: String, @FieldMap fields: HashMap<String, String>): CarIdentyResponse



    /**
     * 地标识别
     */
    @POST("https://aip.baidubce.com/rest/2.0/image-classify/v1/landmark")
    @FormUrlEncoded
    suspend fun locationIdenty(@Query("access_token")  accessToken: String, @FieldMap fields: HashMap<String, String>): LocationIdentyResponse

    /**
     * 通用文字识别
     */
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/general_basic")
    @FormUrlEncoded
    suspend fun generalBasic(@Query("access_token")  accessToken: String, @FieldMap fields: HashMap<String, String>): GeneralBasicResponse


    /**
     * 根据类型查询宠物
     */
    @GET("pet/byclass")
    suspend fun petByClass(@Query("appkey") appKey: String, @Query("type") type: Int, @Query("page") page: Int, @Query("pagesize") pageSize: Int): PetByClassResponse

}
