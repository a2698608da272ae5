package com.app.filesync

suspend fun queryFileLoader(viewModel: CardScanViewModel, id : Int) {
    // Replaces the previous cardTypes value with the queried result for this id.
    viewModel.cardTypes.value = (viewModel.cameraRepository.queryFile(id))
}
