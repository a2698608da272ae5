package com.fenbetra.cnxmsj.epskks

/**
 * The pet API's answer to a query by name: status 0 is success.
 */
data class ApiResult(
    val status: Int,
    val msg: String?,
    val result: ResultPet?
)
