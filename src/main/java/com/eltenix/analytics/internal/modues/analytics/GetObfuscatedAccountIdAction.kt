/*
 * Hands the callback to the backend's account-id query.
 */
package com.eltenix.analytics.internal.modues.analytics

class GetObfuscatedAccountIdAction(
    private val deferredCalls: AnalyticsFacade,
    private val callback: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        val backend = deferredCalls.backend ?: run {
            // Without a backend, the callback still gets an empty string, before the
            // not-initialized report.
            callback("")
            deferredCalls.reportNotInitialized("getObfuscatedAccountId")
            return
        }
        backend.getObfuscatedAccountId(callback)
    }
}
