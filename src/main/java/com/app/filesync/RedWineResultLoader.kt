/*
 * Passes token and body unchanged to cameraRepository.redWine, returning its result.
 */
package com.app.filesync

import java.util.HashMap

suspend fun redWineResultLoader(
    viewModel: CardScanViewModel,
    accessToken : String,
    body : HashMap<String,String>)
    = viewModel.cameraRepository.redWine(accessToken, body)
