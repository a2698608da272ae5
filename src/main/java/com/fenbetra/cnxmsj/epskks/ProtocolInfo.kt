package com.fenbetra.cnxmsj.epskks

/**
 * One agreement page: its type (1 privacy, 2 user, 7 SDK list, 8 detailed list) and URL.
 */
data class ProtocolInfo(
    val protocolType: Int?,
    val protocolUrl: String?
)
