package com.app.scanner.filesync

import com.app.filesync.CardScanViewModel
import app.data.local.db.Note

/**
 * Sets identyText only after updatePhoto returns; if the update throws, the text stays unchanged.
 */
suspend fun CardScanViewModel.updateFile(photoDaoBean: Note,keyEvent: String){
    cameraRepository.updatePhoto(photoDaoBean)
    identyText.value= keyEvent
}
