// Stand-in for Huawei HMS's advertising id client (not served by any registry). It answers an id
// made from the device's ANDROID_ID; where the device limits ad tracking (Settings.Secure
// "limit_ad_tracking" is 1) the id is all zeros, as HMS gives then; without an ANDROID_ID it fails.
package com.huawei.hms.ads.identifier

import android.content.Context
import android.provider.Settings
import java.io.IOException
import java.util.UUID

object AdvertisingIdClient {
    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info? {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (androidId.isNullOrEmpty()) throw IOException("the device has no id")
        val limited = Settings.Secure.getInt(context.contentResolver, "limit_ad_tracking", 0) == 1
        val id = if (limited) UUID(0, 0) else UUID.nameUUIDFromBytes(androidId.toByteArray())
        return Info(id.toString(), limited)
    }
}
