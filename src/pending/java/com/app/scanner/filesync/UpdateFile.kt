package com.app.scanner.filesync

import com.app.filesync.CardScanViewModel
import storage.db.table.entity.Note

/**
 * Sets identyText only after updatePhoto returns; if the update throws, the text stays unchanged.
 */
suspend fun CardScanViewModel.updateFile(photoDaoBean: Note,keyEvent: String){
    getCameraRepository().updatePhoto(photoDaoBean)
    identyText.value= keyEvent
}
