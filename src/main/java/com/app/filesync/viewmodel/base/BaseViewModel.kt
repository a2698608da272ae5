package com.app.filesync.viewmodel.base

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
