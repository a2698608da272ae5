/*
 * Passes token and body unchanged to cameraRepository.sealIdenty, returning its result.
 */
package com.app.filesync

import java.util.HashMap

suspend fun sealIdentyResultLoader(
    viewModel: CardScanViewModel,
    accessToken : String,
    body : HashMap<String,String>)
    = viewModel.cameraRepository.sealIdenty(accessToken, body)
