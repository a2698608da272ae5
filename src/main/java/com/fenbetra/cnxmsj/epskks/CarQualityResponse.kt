/*
 * Holds the vehicle-certificate recognition answer: a log id and the certificate fields under
 * words_result. All fields are nullable strings defaulting to null. CGSSeal alone is private and
 * read through an explicit getter.
 */
package com.fenbetra.cnxmsj.epskks

import java.io.Serializable

/**
 * words_result is null when the answer has no fields.
 */
data class CarQualityResponse(
    val log_id: String? = null,
    val words_result: WordsResult? = null
) : Serializable

/**
 * The fields of a vehicle certificate; callers read CGSSeal through getCGSSeal().
 */
class WordsResult(
    val certificationNo: String? = null,
    val manufacturer: String? = null,
    val certificateDate: String? = null,
    val carBrand: String? = null,
    val carName: String? = null,
    val carModel: String? = null,
    val vinNo: String? = null,
    val carColor: String? = null,
    val engineType: String? = null,
    val engineNo: String? = null,
    val fuelType: String? = null,
    val displacement: String? = null,
    val emissionStandard: String? = null,
    val power: String? = null,
    val tyreNum: String? = null,
    val wheelbase: String? = null,
    val axleNum: String? = null,
    val steeringType: String? = null,
    val totalWeight: String? = null,
    val saddleMass: String? = null,
    val limitPassenger: String? = null,
    val speedLimit: String? = null,
    val manufactureDate: String? = null,
    val chassisModel: String? = null,
    val chassisID: String? = null,
    val seatingCapacity: String? = null,
    val qualifySeal: String? = null,
    private val CGSSeal: String? = null
) : Serializable {
    /**
     * The property is private, so this getter is its only read access.
     */
    fun getCGSSeal(): String? = CGSSeal
}
