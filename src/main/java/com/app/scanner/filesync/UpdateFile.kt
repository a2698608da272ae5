package com.app.scanner.filesync

import com.app.filesync.CardScanViewModel
import app.data.local.db.Note

/**
 * Sets changeResult only after updatePhoto returns; if the update throws, the text stays unchanged.
 */
suspend fun CardScanViewModel.updateFile(note: Note,tag: String){
    cameraRepository.updatePhoto(note)
    changeResult.value= tag
}
