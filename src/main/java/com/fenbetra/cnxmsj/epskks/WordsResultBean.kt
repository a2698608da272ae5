package com.fenbetra.cnxmsj.epskks

import java.io.Serializable

/**
 * One recognized text; callers read it through getWords().
 */
class WordsResultBean(private val words: String? = null) : Serializable {
    fun getWords(): String? = words
}
