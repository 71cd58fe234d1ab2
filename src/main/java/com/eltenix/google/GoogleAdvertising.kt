package com.eltenix.google

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

internal sealed class AdvertisingData {
    data class GoogleAdvertisingId(val token: String?, val isLimitAdTrackingEnabled: Boolean) : AdvertisingData()

    data class ExceptionData(val message: String?) : AdvertisingData()
}

/**
 * Reads the advertising id from Google Play services; a device without them gives ExceptionData.
 * Call it off the main thread.
 */
internal class GoogleAdvertising(private val context: Context) {
    fun getAdvertisingId(): AdvertisingData = try {
        val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
        AdvertisingData.GoogleAdvertisingId(info.id, info.isLimitAdTrackingEnabled)
    } catch (e: Exception) {
        AdvertisingData.ExceptionData(e.message ?: e.toString())
    }
}
