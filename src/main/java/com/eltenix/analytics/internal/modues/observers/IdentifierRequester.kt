package com.eltenix.analytics.internal.modues.observers

/**
 * Asks the server for this device's identifiers and hands them to the listener.
 */
interface IdentifierRequester {
    fun request()
}
