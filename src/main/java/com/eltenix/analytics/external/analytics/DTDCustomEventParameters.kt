package com.eltenix.analytics.external.analytics

/**
 * Named values sent with a custom event.
 */
class DTDCustomEventParameters(val params: Map<String, Any> = emptyMap())
