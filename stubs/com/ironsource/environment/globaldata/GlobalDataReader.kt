// Stand-in for IronSource's global data reader (IronSource is not served by any registry). It reads
// the app and device values from the application context that ContextProvider holds.
package com.ironsource.environment.globaldata

import android.content.Context
import android.os.Build
import com.ironsource.environment.ContextProvider
import com.ironsource.environment.globaldata.request.AuctionRequest
import org.json.JSONObject
import java.util.Locale

class GlobalDataReader {

    /**
     * The global values, with the request's own values over them.
     */
    fun readRequestValues(context: Context?, request: AuctionRequest): Map<String, Any?> =
        readValues(context) + request.values

    fun getDataByKeys(keys: List<String>): JSONObject =
        getRequestDataByKeys(readValues(ContextProvider.getInstance().applicationContext), *keys.toTypedArray())
            ?: JSONObject()

    private fun readValues(context: Context?): Map<String, Any?> {
        val values = mutableMapOf<String, Any?>(
            "osVersion" to Build.VERSION.RELEASE,
            "apiLevel" to Build.VERSION.SDK_INT,
            "deviceModel" to Build.MODEL,
            "deviceManufacturer" to Build.MANUFACTURER,
            "locale" to Locale.getDefault().toString()
        )
        if (context != null) {
            val metrics = context.resources.displayMetrics
            values["bundleId"] = context.packageName
            values["appVersion"] = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: Exception) {
                null
            }
            values["screenWidth"] = metrics.widthPixels
            values["screenHeight"] = metrics.heightPixels
            values["screenDensity"] = metrics.density
        }
        return values
    }

    companion object {
        /**
         * The values of the given keys that are set; null when none is.
         */
        @JvmStatic
        fun getRequestDataByKeys(values: Map<String, Any?>?, vararg keys: String): JSONObject? {
            val data = JSONObject()
            keys.forEach { key -> values?.get(key)?.let { data.put(key, it) } }
            return if (data.length() == 0) null else data
        }
    }
}
