/*
 * Replaces photoList's value with whatever cameraRepository.loadFileList returns, once that
 * suspending call completes.
 */
package com.app.scanner.filesync

import com.app.filesync.CardScanViewModel

suspend fun CardScanViewModel.queryFileList() {
    photoList.value = cameraRepository.loadFileList()
}
