/*
 * Holds the landmark recognition answer, whose result names the landmark or is null.
 */
package com.fenbetra.cnxmsj.epskks

import java.io.Serializable

data class LocationIdentyResponse(
    val log_id: String? = null,
    val result: LocationIdentyResult? = null
) : Serializable

data class LocationIdentyResult(
    val landmark: String? = null
) : Serializable
