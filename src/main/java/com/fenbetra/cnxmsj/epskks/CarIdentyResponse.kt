package com.fenbetra.cnxmsj.epskks

import java.io.Serializable

/**
 * Car recognition: the candidates best first, the car's colour and where it lies.
 */
data class CarIdentyResponse(
    val log_id: String? = null,
    val color_result: String? = null,
    val location_result: LocationBean? = null,
    val result: List<CarResult>? = null
) : Serializable

/**
 * One candidate. score is 0.0 when absent, and the other fields may be null.
 */
data class CarResult(
    val name: String? = null,
    val score: Double = 0.0,
    val year: String? = null,
    val baike_info: BaikeInfo? = null
) : Serializable

/**
 * Only the description is kept.
 */
data class BaikeInfo(
    val description: String? = null
) : Serializable
