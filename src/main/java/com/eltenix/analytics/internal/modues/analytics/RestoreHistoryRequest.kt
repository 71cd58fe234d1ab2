/*
 * Asks the backend whether transaction history must be restored. With no backend the callback gets
 * false at once, and then the error is logged.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class RestoreHistoryRequest(
    private val facade: AnalyticsFacade,
    private val callback: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        facade.backend?.isRestoreTransactionHistoryRequired(callback) ?: run {
            callback(false)
            facade.reportNotInitialized("isRestoreTransactionHistoryRequired")
        }
    }
}
