package com.eltenix.analytics.internal.domain

/**
 * One user of this device: id keys the user's stored records, userId is the app's own id and
 * previousUserId the one that it replaced.
 */
internal data class User(
    val id: Long,
    var userId: String? = null,
    var sessionId: Long? = null,
    var level: Int = 1,
    var previousUserId: String? = null
)
