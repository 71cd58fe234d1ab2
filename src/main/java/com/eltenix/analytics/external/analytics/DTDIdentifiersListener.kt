package com.eltenix.analytics.external.analytics

/**
 * Receives the eltenix id that the server assigned to this device.
 */
interface DTDIdentifiersListener {
    fun didReceiveEltenixId(eltenixId: Long)
}
