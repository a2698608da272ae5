/*
 * Turns remote service calls into Result values: one feedback submission and a set of recognition
 * endpoints that each take an access token and a field map. Feedback is checked by its response
 * code and mapped to Success or Error, and the public feedback entry point runs that check inside
 * safeApiCall. The recognition methods pass their arguments straight to the service and wrap
 * whatever comes back as Success.
 */
package app.data.source.remote.dao

import com.fenbetra.cnxmsj.epskks.BusinessLicenseResponse
import com.fenbetra.cnxmsj.epskks.CarIdentyResponse
import com.fenbetra.cnxmsj.epskks.CarQualityResponse
import com.fenbetra.cnxmsj.epskks.FeedbackRequest
import com.fenbetra.cnxmsj.epskks.GeneralBasicResponse
import com.fenbetra.cnxmsj.epskks.LocationIdentyResponse
import com.fenbetra.cnxmsj.epskks.RedWineResponse
import com.fenbetra.cnxmsj.epskks.SealIdentyResponse
import com.fenbetra.cnxmsj.epskks.bansks.Result
import com.pskdk.cndjs.cnjsj.ApiResponse

import app.net.client.ApiClient
import app.core.safeApiCall

import java.io.IOException
import java.util.HashMap

/**
 * Every request goes through ApiClient(1).createService(), and each method returns a Result.
 */
class NoteDao {
    // Runs the feedback request through the shared call wrapper.
    suspend fun feedback(request: FeedbackRequest): Result<String> = safeApiCall {
        // requestFeedback is also public, so callers can reach it directly without the wrapper.
        requestFeedback(request)
    }

    suspend fun requestFeedback(request: FeedbackRequest): Result<String> {
        val response: ApiResponse<String> = ApiClient(1).createService().addFeedback(request)

        // Only code 200 counts as success; any other code, including other 2xx values, becomes an
        // Error.
        return if (response.code == 200) {
            // Null data becomes an empty string, so callers cannot tell missing data from an empty
            // reply.
            Result.Success(response.data ?: "")
        } else {
            // The server's message is appended directly after the fixed text to form the exception
            // message.
            Result.Error(IOException("Failed to get feedback" + response.message))
        }
    }

    suspend fun redWine(accessToken: String, fields: HashMap<String, String>): Result<RedWineResponse> {
        // Each call builds a new ApiClient(1) and service; no instance is shared between requests.
        val client = ApiClient(1)

        val response = client.createService().redWine(
            accessToken = accessToken, fields = fields
        )

        // There is no response-code check here, unlike feedback; any failure can only surface as
        // an exception from the call itself.
        return Result.Success(response)
    }

    /**
     * Same pattern as redWine: a fresh client, a direct call and an unconditional Success.
     */
    suspend fun carQuality(accessToken: String, fields: HashMap<String, String>): Result<CarQualityResponse> {
        val client = ApiClient(1)

        val response = client.createService().carQuality(
            accessToken = accessToken, fields = fields
        )

        return Result.Success(response)
    }

    suspend fun carIdenty(accessToken: String, fields: HashMap<String, String>): Result<CarIdentyResponse> {
        val client = ApiClient(1)

        val response = client.createService().carIdenty(
            accessToken = accessToken, fields = fields
        )

        return Result.Success(response)
    }

    suspend fun locationIdenty(accessToken: String, fields: HashMap<String, String>): Result<LocationIdentyResponse> {
        val client = ApiClient(1)

        val response = client.createService().locationIdenty(
            accessToken = accessToken, fields = fields
        )

        return Result.Success(response)
    }

    suspend fun businessLicense(accessToken: String, fields: HashMap<String, String>): Result<BusinessLicenseResponse> {
        val client = ApiClient(1)

        val response = client.createService().businessLicense(
            accessToken = accessToken, fields = fields
        )

        return Result.Success(response)
    }

    suspend fun sealIdenty(accessToken: String, fields: HashMap<String, String>): Result<SealIdentyResponse> {
        val client = ApiClient(1)

        val response = client.createService().sealIdenty(
            accessToken = accessToken, fields = fields
        )

        return Result.Success(response)
    }

    /**
     * Follows the same unchecked pattern as the other recognition methods.
     */
    suspend fun generalBasic(accessToken: String, fields: HashMap<String, String>): Result<GeneralBasicResponse> {
        val client = ApiClient(1)

        val response = client.createService().generalBasic(
            accessToken = accessToken, fields = fields
        )

        return Result.Success(response)
    }
}
