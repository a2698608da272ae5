package com.app.filesync

suspend fun queryFileLoader(viewModel: CardScanViewModel, id : Int) {
    // Replaces the previous queriedFile value with the queried result for this id.
    viewModel.queriedFile.value = (viewModel.cameraRepository.queryFile(id))
}
