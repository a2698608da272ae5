package com.app.filesync

import android.util.Base64
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.safeApiCall
import app.data.local.db.Note
import com.app.scanner.filesync.carIdentyResult
import com.fenbetra.cnxmsj.epskks.BusinessLicenseResponse
import com.fenbetra.cnxmsj.epskks.CarIdentyResponse
import com.fenbetra.cnxmsj.epskks.CarQualityResponse
import com.fenbetra.cnxmsj.epskks.GeneralBasicResponse
import com.fenbetra.cnxmsj.epskks.LocationIdentyResponse
import com.fenbetra.cnxmsj.epskks.RedWineResponse
import com.fenbetra.cnxmsj.epskks.SealIdentyResponse
import com.fenbetra.cnxmsj.epskks.bansks.Result
import kotlinx.coroutines.launch
import java.io.File
import com.app.scanner.filesync.queryFileList
import com.app.scanner.filesync.deleteFile as deleteFileNow
import com.app.scanner.filesync.updateFile as updateFileNow

/**
 * State of the camera, preview and detail screens: the records, the camera's mode names and the
 * answers of the recognition services (null when a call failed). The records and the tags of
 * finished saves are handed only the results of the latest call (ResultLiveData).
 */
class CardScanViewModel(val cameraRepository: CameraRepository) : ViewModel() {
    val modeNames = MutableLiveData<MutableList<String>>()
    var photoList: MutableLiveData<MutableList<Note>> = ResultLiveData()
    val queriedFile = MutableLiveData<Note?>()
    val changeResult = ResultLiveData<String>()
    val saveResult = ResultLiveData<String>()
    val redWineResult = MutableLiveData<RedWineResponse?>()
    val carQualityResult = MutableLiveData<CarQualityResponse?>()
    val locationResult = MutableLiveData<LocationIdentyResponse?>()
    val carIdentyResult = MutableLiveData<CarIdentyResponse?>()
    val sealIdentyResult = MutableLiveData<SealIdentyResponse?>()
    val businessLicenseResult = MutableLiveData<BusinessLicenseResponse?>()
    val wordsResult = MutableLiveData<List<GeneralBasicResponse>?>()

    /** The camera's mode names for a first shot (isagin 0) or for the given content type. */
    fun loadModeNames(isagin: Int, contentType: Int) {
        viewModelScope.launch { funcationDataLoader(this@CardScanViewModel, isagin, contentType) }
    }

    fun saveInsert(note: Note, tag: String) {
        saveResult.startCall()
        viewModelScope.launch {
            cameraRepository.insertPhoto(note)
            saveResult.value = tag
        }
    }

    /** Sends the image to the recognition service of the content type (3, 7, 8, 9, 10, 11). */
    fun recognition(contentType: Int, accessToken: String, imagePath: String) {
        val body = imageBody(imagePath)
        viewModelScope.launch {
            when (contentType) {
                3 -> redWineResult.value = data(safeApiCall { redWineResultLoader(this@CardScanViewModel, accessToken, body) })
                7 -> carQualityResult.value = data(safeApiCall { cameraRepository.carQuality(accessToken, body) })
                8 -> locationResult.value = data(safeApiCall { cameraRepository.locationIdenty(accessToken, body) })
                9 -> carIdentyResult.value = data(safeApiCall { carIdentyResult(accessToken, body) })
                10 -> sealIdentyResult.value = data(safeApiCall { sealIdentyResultLoader(this@CardScanViewModel, accessToken, body) })
                11 -> businessLicenseResult.value = data(safeApiCall { cameraRepository.businessLicense(accessToken, body) })
            }
        }
    }

    /**
     * Sends every page, in order, to the text recognition: one answer per page into wordsResult,
     * or null when a call fails or an answer has no words_result.
     */
    fun recognizeWords(accessToken: String, pagePaths: List<String>) {
        viewModelScope.launch {
            val answers = ArrayList<GeneralBasicResponse>()
            for (path in pagePaths) {
                val answer = data(safeApiCall { cameraRepository.generalBasic(accessToken, imageBody(path)) })
                if (answer?.words_result == null) {
                    wordsResult.value = null
                    return@launch
                }
                answers.add(answer)
            }
            wordsResult.value = answers
        }
    }

    private fun imageBody(imagePath: String) =
        hashMapOf("image" to Base64.encodeToString(File(imagePath).readBytes(), Base64.NO_WRAP))

    private fun <T> data(result: Result<T>): T? = (result as? Result.Success)?.data

    /** All records into photoList. */
    fun queryPhotoList() {
        (photoList as? ResultLiveData)?.startCall()
        viewModelScope.launch { queryFileList() }
    }

    /** Saves the record, then posts the tag to changeResult. */
    fun updateFile(note: Note, tag: String) {
        changeResult.startCall()
        viewModelScope.launch { updateFileNow(note, tag) }
    }

    /** Deletes the record, then posts the tag to changeResult. */
    fun deleteFile(note: Note, tag: String) {
        changeResult.startCall()
        viewModelScope.launch { deleteFileNow(note, tag) }
    }

    /** The record of the id into queriedFile (null when it no longer exists). */
    fun queryFile(id: Int) {
        viewModelScope.launch { queryFileLoader(this@CardScanViewModel, id) }
    }
}

/**
 * A LiveData for the results of the view model's calls: an observer is handed only the values set
 * since the latest call began (startCall), so a screen that observes the call it has just made
 * gets that call's result, even one set before the observer was added, and never an earlier one.
 */
class ResultLiveData<T> : MutableLiveData<T>() {
    private var version = 0
    private var callStart = 0
    private val wrappers = HashMap<Observer<in T>, Observer<T>>()

    init {
        // Added first, so it counts each value before any other observer is handed it.
        super.observeForever { version++ }
    }

    /** A call whose result this LiveData will carry begins: the values set before are stale. */
    fun startCall() {
        callStart = version
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, wrap(observer))
    }

    override fun observeForever(observer: Observer<in T>) {
        super.observeForever(wrap(observer))
    }

    override fun removeObserver(observer: Observer<in T>) {
        val wrapper: Observer<in T> = wrappers.remove(observer) ?: observer
        super.removeObserver(wrapper)
        wrappers.values.removeAll { it === observer }
    }

    private fun wrap(observer: Observer<in T>): Observer<T> = wrappers.getOrPut(observer) {
        val from = callStart
        Observer { if (version > from) observer.onChanged(it) }
    }
}
