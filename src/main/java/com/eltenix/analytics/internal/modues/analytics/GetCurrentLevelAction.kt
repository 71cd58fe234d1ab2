/*
 * Hands the callback to the backend's current-level query.
 */
package com.eltenix.analytics.internal.modues.analytics

class GetCurrentLevelAction(
    private val deferredCalls: AnalyticsFacade,
    private val callback: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        val backend = deferredCalls.backend ?: run {
            // Without a backend, the callback still gets 0, before the not-initialized report.
            callback(0)
            deferredCalls.reportNotInitialized("getCurrentLevel")
            return
        }
        backend.getCurrentLevel(callback)
    }
}
