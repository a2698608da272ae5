package com.fenbetra.cnxmsj.epskks

/**
 * The answer of the general text recognition: one entry per line of text found.
 */
data class GeneralBasicResponse(
    val words_result_num: Int = 0,
    val words_result: List<WordsResultBean>? = null
)
