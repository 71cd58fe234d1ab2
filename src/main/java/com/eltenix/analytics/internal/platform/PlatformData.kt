/*
 * Plain value holders for the app's details, the device's details and advertising id lookups.
 * ProjectService reads ApplicationData, DeviceConstants and DeviceResolution from the platform
 * gateway.
 */
package com.eltenix.analytics.internal.platform

internal data class ApplicationData(
    val appVersion: String,
    val appPackage: String,
    val versionCode: Long,
    val installer: String,
    val sdkVersion: String,
    val sdkCodeVersion: Long,
    val engine: String
)

/**
 * An empty androidId makes ProjectService.deviceId fall back to udid.
 */
internal data class DeviceConstants(
    val androidId: String,
    val osVersion: String,
    val udid: String,
    val isTablet: Boolean,
    val language: String?,
    val mac: String,
    val manufacturer: String,
    val model: String,
    val odin1Hash: String,
    val platformType: String,
    val timeZoneOffset: Int,
    val userAgent: String,
    val testGroup: Int
)

/**
 * dpi, the screen's diagonal in inches and its resolution as "longer x shorter" pixels.
 */
internal data class DeviceResolution(val dpi: Int, val screenInches: Double, val resolution: String)

/**
 * A lookup ends as one of two cases: the token with its limit flag, or the failure's message.
 */
internal sealed class GoogleAdvertisingIdResult {
    data class AdvertisingId(val token: String?, val isLimitAdTrackingEnabled: Boolean) : GoogleAdvertisingIdResult()

    data class ExceptionData(val message: String?) : GoogleAdvertisingIdResult()
}

/**
 * Unlike the Google result, one class holds both the token and the exception, and either may be
 * null.
 */
internal data class HuaweiTokenData(val tokenId: String?, val isLimitAdTrackingEnabled: Boolean, val exception: String?)
