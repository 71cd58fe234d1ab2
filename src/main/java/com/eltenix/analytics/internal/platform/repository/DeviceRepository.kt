/*
 * Bundles the manufacturer checker, device info and udid helpers that the gateway reads. It also
 * derives the screen diagonal in inches by dividing each pixel dimension by the dpi of its own
 * axis.
 */
package com.eltenix.analytics.internal.platform.repository

import com.eltenix.analytics.internal.platform.repository.android.DeviceInfo
import com.eltenix.analytics.internal.platform.repository.android.ManufacturerChecker
import com.eltenix.analytics.internal.platform.repository.utils.ElteNixUdid
import kotlin.math.pow
import kotlin.math.roundToInt

internal class DeviceRepository(
    val androidConstants: ManufacturerChecker,
    val androidContextAPI: DeviceInfo,
    val elteNixUdid: ElteNixUdid
) {

    fun getDiagonalInches(): Double {
        val resolution = androidContextAPI.screenResolution

        val widthInches: Double = resolution.width.toDouble() / androidContextAPI.getDpiX().toDouble()
        val heightInches: Double = resolution.height.toDouble() / androidContextAPI.getDpiY().toDouble()
        val screenInches = Math.sqrt(Math.pow(widthInches, 2.0) + Math.pow(heightInches, 2.0))
        val mul: Long = 10.0.pow(2).toLong()

        // Rounds to two decimals using a mul of 100: 1080x2400 px at 400 dpi gives 2.7 and 6.0
        // inches, sqrt(43.29) is about 6.5795, and 657.95 rounds to 658, so 6.58.
        return (screenInches * mul).roundToInt().toDouble() / mul

    }
}
