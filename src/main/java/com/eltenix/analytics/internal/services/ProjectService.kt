package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.platform.ApplicationData
import com.eltenix.analytics.internal.platform.DeviceConstants
import com.eltenix.analytics.internal.platform.DeviceResolution
import com.eltenix.analytics.internal.platform.gateway.PlatformInfoGateway

/**
 * The app's and the device's data, read once from the platform gateway. isUserCounting is false
 * while the user has turned tracking off.
 */
internal class ProjectService(val gateway: PlatformInfoGateway) {
    @Volatile
    var isUserCounting: Boolean = true

    fun getAppData(): ApplicationData = gateway.applicationData.value

    fun getDeviceConstants(): DeviceConstants = gateway.deviceConstants.value

    fun getDeviceResolution(): DeviceResolution = gateway.deviceResolution.value

    /**
     * The device's ANDROID_ID, or the gateway's udid where the device has none.
     */
    val deviceId: String
        get() = getDeviceConstants().let { it.androidId.ifEmpty { it.udid } }
}
