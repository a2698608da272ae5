package com.fenbetra.cnxmsj.epskks

/**
 * Which config entry to fetch from the app API.
 */
data class ConfigQuery(
    var appSource: String? = null,
    var channelName: String? = null,
    var configKey: String? = null
)
