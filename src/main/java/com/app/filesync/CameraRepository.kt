package com.app.filesync

import app.data.local.db.Note
import app.data.local.db.NoteDao
import java.util.HashMap

/**
 * The document records of the camera, preview and detail screens, and Baidu's recognition
 * services through the remote DAO.
 */
class CameraRepository(private val fileDao: NoteDao, private val remoteDao: app.data.source.remote.dao.NoteDao) {
    suspend fun insertPhoto(note: Note) = fileDao.insert(note)

    suspend fun updatePhoto(note: Note) = fileDao.update(note)

    suspend fun deletePhoto(note: Note) = fileDao.delete(note)

    suspend fun loadFileList(): MutableList<Note> = fileDao.getAll().toMutableList()

    suspend fun queryFile(id: Int) = fileDao.getById(id)

    suspend fun redWine(accessToken: String, body: HashMap<String, String>) = remoteDao.redWine(accessToken, body)

    suspend fun carQuality(accessToken: String, body: HashMap<String, String>) = remoteDao.carQuality(accessToken, body)

    suspend fun carIdenty(accessToken: String, body: HashMap<String, String>) = remoteDao.carIdenty(accessToken, body)

    suspend fun locationIdenty(accessToken: String, body: HashMap<String, String>) = remoteDao.locationIdenty(accessToken, body)

    suspend fun businessLicense(accessToken: String, body: HashMap<String, String>) = remoteDao.businessLicense(accessToken, body)

    suspend fun sealIdenty(accessToken: String, body: HashMap<String, String>) = remoteDao.sealIdenty(accessToken, body)

    suspend fun generalBasic(accessToken: String, body: HashMap<String, String>) = remoteDao.generalBasic(accessToken, body)
}
