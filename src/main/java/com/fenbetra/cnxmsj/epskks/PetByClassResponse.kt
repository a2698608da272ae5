package com.fenbetra.cnxmsj.epskks

/**
 * The pet API's answer with one page of pets: status 0 is success.
 */
data class PetByClassResponse(
    val status: Int,
    val msg: String?,
    val result: PetPage?
)
