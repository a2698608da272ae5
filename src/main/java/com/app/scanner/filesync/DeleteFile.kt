package com.app.scanner.filesync

import com.app.filesync.CardScanViewModel
import app.data.local.db.Note

/**
 * Sets identyText only after deletePhoto returns; if the delete throws, the text stays unchanged.
 */
suspend fun CardScanViewModel.deleteFile(photoDaoBean: Note,keyEvent: String){
    cameraRepository.deletePhoto(photoDaoBean)
    identyText.value    = keyEvent
}
