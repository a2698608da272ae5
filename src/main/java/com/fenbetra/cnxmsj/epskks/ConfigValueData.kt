package com.fenbetra.cnxmsj.epskks

/**
 * A config entry: its value (JSON text) and whether it is active (status 1).
 */
data class ConfigValueData(
    val configValue: String?,
    val status: Int
)
