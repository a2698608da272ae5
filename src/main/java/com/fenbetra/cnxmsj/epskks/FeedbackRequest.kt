package com.fenbetra.cnxmsj.epskks

/**
 * The body of a feedback request, filled in field by field.
 */
data class FeedbackRequest(
    var appSource: String? = null,
    var appVersion: String? = null,
    var deviceId: String? = null,
    var content: String? = null,
    var contactInformation: String? = null,
    var feedbackType: Int = 0
)
