/*
 * Immutable bundle of a list of `list` items, one Now value and a song string.
 */
package com.fenbetra.cnxmsj.epskks

data class Result(
    val list: List<list>,
    val now: Now,
    val song: String
)
