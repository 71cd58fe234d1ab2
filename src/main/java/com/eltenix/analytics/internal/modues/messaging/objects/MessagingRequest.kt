/*
 * Carries SDK and app versions and language for messaging; categoriesVersion defaults to 0.
 */
package com.eltenix.analytics.internal.modues.messaging.objects

internal data class MessagingRequestObject(
    val sdkVersion: String,
    val sdkCodeVersion: Long,
    val appVersion: String,
    val categoriesVersion: Int = 0,
    val language: String
)
