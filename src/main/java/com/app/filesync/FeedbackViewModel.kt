package com.app.filesync

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.source.remote.dao.NoteDao
import com.fenbetra.cnxmsj.epskks.FeedbackRequest
import com.fenbetra.cnxmsj.epskks.bansks.Result
import kotlinx.coroutines.launch

/**
 * Sends the feedback form; feedback gets the server's answer, or the error's message.
 */
class FeedbackViewModel(private val remoteDao: NoteDao) : ViewModel() {
    val feedback = MutableLiveData<String>()

    fun loadFeedback(request: FeedbackRequest) {
        viewModelScope.launch {
            when (val result = remoteDao.feedback(request)) {
                is Result.Success -> feedback.value = result.data
                is Result.Error -> feedback.value = result.exception.message
            }
        }
    }
}
