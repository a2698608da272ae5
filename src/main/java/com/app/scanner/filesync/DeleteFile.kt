package com.app.scanner.filesync

import com.app.filesync.CardScanViewModel
import app.data.local.db.Note

/**
 * Sets changeResult only after deletePhoto returns; if the delete throws, the text stays unchanged.
 */
suspend fun CardScanViewModel.deleteFile(note: Note,tag: String){
    cameraRepository.deletePhoto(note)
    changeResult.value    = tag
}
