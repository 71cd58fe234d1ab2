package com.eltenix.analytics.internal.core

import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener

/**
 * What the app gives the library at its start: its key, the analytics server's base URL, and the
 * remote config's defaults, listener and waits (in seconds: for the A/B config, 0 for no limit,
 * and for an offer).
 */
class CoreSettings(
    val appKey: String,
    val baseUrl: String,
    val remoteConfigDefaults: Map<String, Any> = emptyMap(),
    val remoteConfigListener: DTDRemoteConfigListener? = null,
    val remoteConfigWaitSeconds: Double = 0.0,
    val offerWaitSeconds: Double = 10.0
)
