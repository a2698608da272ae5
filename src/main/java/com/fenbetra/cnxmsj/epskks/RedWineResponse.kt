/*
 * Mutable holder of a log_id and a ResultResponse; both fields are nullable and default to null,
 * so an empty instance can be built without arguments.
 */
package com.fenbetra.cnxmsj.epskks

import java.io.Serializable

/**
 * Java serialization of an instance with a non-null result works only if ResultResponse is itself
 * serializable.
 */
data class RedWineResponse (
    var log_id: String? = null,
    var result: ResultResponse? = null
): Serializable
