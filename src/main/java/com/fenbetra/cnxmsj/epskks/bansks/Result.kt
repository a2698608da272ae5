package com.fenbetra.cnxmsj.epskks.bansks

/**
 * The outcome of a request: its data, or the exception that ended it.
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    /**
     * As Result<Nothing>, Error fits every Result<T> through out T.
     */
    data class Error(val exception: Exception) : Result<Nothing>()
}
