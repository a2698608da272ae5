/*
 * Immutable page of PetData entries, with page, pagesize and total kept as plain Ints beside the
 * list.
 */
package com.fenbetra.cnxmsj.epskks

data class PetPage(
    val list: List<PetData>,
    val page: Int,
    val pagesize: Int,
    val total: Int
)
