// Stand-in for IronSource's SDKUtils (IronSource is not served by any registry): the version of
// this stand-in.
package com.ironsource.sdk.utils

object SDKUtils {
    private const val SDK_VERSION = "0.1.0-standin"

    @JvmStatic
    fun getSDKVersion(): String = SDK_VERSION
}
