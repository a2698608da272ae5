package com.fenbetra.cnxmsj.epskks

import java.io.Serializable

/**
 * A recognized wine; hasdetail 0 means the wine was not found.
 */
data class ResultResponse(
    val hasdetail: Int = 0,
    val wineNameCn: String? = null,
    val countryCn: String? = null,
    val regionCn: String? = null,
    val subRegionCn: String? = null,
    val wineryCn: String? = null,
    val classifyByColor: String? = null,
    val classifyBySugar: String? = null,
    val color: String? = null,
    val grapeCn: String? = null,
    val tasteTemperature: String? = null,
    val description: String? = null
) : Serializable
