package com.fenbetra.cnxmsj.epskks

/**
 * The latest version the app API announces (the JSON in the version_message_info config value).
 */
data class VersionInfo(
    val versionId: String?,
    val versionBody: String?,
    val downloadUrl: String?,
    val mustUpdate: Boolean?
)
