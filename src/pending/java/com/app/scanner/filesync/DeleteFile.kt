package com.app.scanner.filesync

import com.app.filesync.CardScanViewModel
import storage.db.table.entity.Note

/**
 * Sets identyText only after deletePhoto returns; if the delete throws, the text stays unchanged.
 */
suspend fun CardScanViewModel.deleteFile(photoDaoBean: Note,keyEvent: String){
    getCameraRepository().deletePhoto(photoDaoBean)
    identyText.value    = keyEvent
}
