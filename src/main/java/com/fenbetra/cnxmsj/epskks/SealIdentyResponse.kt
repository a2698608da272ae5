package com.fenbetra.cnxmsj.epskks

import java.io.Serializable

/**
 * result may be null. result_num defaults to 0.
 */
data class SealIdentyResponse(
    val log_id: String? = null,
    val result_num: Int = 0,
    val result: List<SealResult>? = null
) : Serializable

/**
 * One seal: its shape, place, the text along its top ring and its other texts.
 */
data class SealResult(
    val type: String? = null,
    val location: LocationBean? = null,
    val major: WordsResultBean? = null,
    val minor: List<WordsResultBean>? = null
) : Serializable
