package com.eltenix.analytics.internal.platform.repository.utils

/**
 * Marks the device repository's udid source; the udid itself is made by PlatformInfoGateway.
 */
internal class ElteNixUdid
