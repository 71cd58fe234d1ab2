/*
 * Passes the user id request to the backend. With no backend the callback receives an empty
 * string, then the error is logged.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class UserIdRequest(
    private val facade: AnalyticsFacade,
    private val callback: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        facade.backend?.getUserId(callback) ?: run {
            callback("")
            facade.reportNotInitialized("getUserId")
        }
    }
}
