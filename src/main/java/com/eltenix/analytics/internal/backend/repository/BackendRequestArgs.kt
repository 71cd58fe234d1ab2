package com.eltenix.analytics.internal.backend.repository

/**
 * The identifiers sent with every request; only deviceId is always known.
 */
data class BackendRequestArgs(
    val deviceId: String,
    val previousDeviceId: String? = null,
    val userId: String? = null,
    val previousUserId: String? = null,
    val eltenixId: Long? = null,
    val crossPlatformEltenixId: Long? = null,
    val eltenixIdTimestamp: Long? = null
)
