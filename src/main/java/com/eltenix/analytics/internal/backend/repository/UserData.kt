package com.eltenix.analytics.internal.backend.repository

/**
 * The server's ids for this device and user.
 */
data class UserIdentifications(
    val eltenixId: Long?,
    val crossPlatformEltenixId: Long? = null,
    val eltenixIdTimestamp: Long? = null
)

/**
 * What the server knows of the user that A/B audiences compare.
 */
data class UserData(var appVersion: String? = null)

data class UserProperties(val country: String?)
