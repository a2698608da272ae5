/*
 * Passes the access token and string-map body straight to cameraRepository.carIdenty and returns
 * its Result unchanged, with no checks or mapping.
 */
package com.app.scanner.filesync

import com.app.filesync.CardScanViewModel
import com.fenbetra.cnxmsj.epskks.CarIdentyResponse
import com.fenbetra.cnxmsj.epskks.bansks.Result
import java.util.HashMap

suspend fun CardScanViewModel.carIdentyResult(
    accessToken: String,
    body: HashMap<String, String>
):
        Result<CarIdentyResponse> {
    return cameraRepository.carIdenty(accessToken, body)
}
