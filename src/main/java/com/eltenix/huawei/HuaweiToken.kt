/*
 * Holds the chosen identifier, the collected error text and the ad-tracking limit flag.
 */
package com.eltenix.huawei

internal data class HuaweiToken(
    var tokenId: String? = null,
    var exception: String? = null,
    var isLimitAdTrackingEnabled: Boolean = true
)
