/*
 * Hands the callback to the backend's device-id query.
 */
package com.eltenix.analytics.internal.modues.analytics

class GetDeviceIdAction(
    private val deferredCalls: AnalyticsFacade,
    private val callback: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        val backend = deferredCalls.backend ?: run {
            // Without a backend, the callback still gets an empty string, before the
            // not-initialized report.
            callback("")
            deferredCalls.reportNotInitialized("getDeviceId")
            return
        }
        backend.getDeviceId(callback)
    }
}
