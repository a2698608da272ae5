package com.app.filesync

import app.data.local.db.Note
import app.data.local.db.NoteDao

/**
 * The document records of the camera, preview and detail screens.
 */
class CameraRepository(private val fileDao: NoteDao) {
    suspend fun insertPhoto(note: Note) = fileDao.insert(note)

    suspend fun updatePhoto(note: Note) = fileDao.update(note)

    suspend fun deletePhoto(note: Note) = fileDao.delete(note)

    suspend fun loadFileList(): MutableList<Note> = fileDao.getAll().toMutableList()

    suspend fun queryFile(id: Int) = fileDao.getById(id)
}
