package com.app.filesync

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.local.db.Note
import kotlinx.coroutines.launch
import com.app.scanner.filesync.queryFileList
import com.app.scanner.filesync.deleteFile as deleteFileNow
import com.app.scanner.filesync.updateFile as updateFileNow

/**
 * State of the camera, preview and detail screens: the records, the camera's mode names and the
 * answers of the recognition services.
 */
class CardScanViewModel(val cameraRepository: CameraRepository) : ViewModel() {
    val fileNames = MutableLiveData<MutableList<String>>()
    var photoList = MutableLiveData<MutableList<Note>>()
    val cardTypes = MutableLiveData<Note?>()
    val identyText = MutableLiveData<String>()
    val saveResult = MutableLiveData<String>()

    /** The camera's mode names for a first shot (isagin 0) or for the given content type. */
    fun loadFileNames(isagin: Int, contentType: Int) {
        viewModelScope.launch { funcationDataLoader(this@CardScanViewModel, isagin, contentType) }
    }

    fun saveInsert(note: Note, tag: String) {
        viewModelScope.launch {
            cameraRepository.insertPhoto(note)
            saveResult.value = tag
        }
    }

    // ---- Documents tab, search and folder picker (issue 9) ----

    /** All records into photoList. */
    fun queryPhotoList() {
        viewModelScope.launch { queryFileList() }
    }

    /** Saves the record, then posts the tag to identyText. */
    fun updateFile(note: Note, tag: String) {
        viewModelScope.launch { updateFileNow(note, tag) }
    }

    /** Deletes the record, then posts the tag to identyText. */
    fun deleteFile(note: Note, tag: String) {
        viewModelScope.launch { deleteFileNow(note, tag) }
    }
}
