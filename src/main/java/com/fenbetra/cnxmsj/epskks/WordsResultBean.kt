package com.fenbetra.cnxmsj.epskks

import java.io.Serializable

/**
 * One recognized text; callers read it through getWords() (the text editor writes it back).
 */
class WordsResultBean(private var words: String? = null) : Serializable {
    /**
     * words is private because public accessors would clash with getWords and setWords.
     */
    fun getWords(): String? = words

    fun setWords(words: String?) {
        this.words = words
    }
}
