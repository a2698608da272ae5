package com.app.filesync

import androidx.lifecycle.MutableLiveData

import com.app.filesync.viewmodel.base.BaseViewModel

import data.source.repository.repository.NoteDaoImpl

/**
 * installAppRepository is a plain constructor parameter, not a property, so nothing keeps it.
 */
class InstallAppViewModel(installAppRepository: NoteDaoImpl) : BaseViewModel() {
    init {
        // The live data instance is created but never kept
        MutableLiveData<Any>()
    }
}
