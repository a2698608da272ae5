package com.pskdk.cndjs.cnjsj

/**
 * The app API's answer: code 200 is success, data may be missing.
 */
data class ApiResponse<T>(
    val code: Int,
    val message: String?,
    val data: T?
)
