/*
 * Requests tracking availability from the backend. With no backend the callback gets true, not
 * false, before the error is logged.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class TrackingAvailabilityRequest(
    private val facade: AnalyticsFacade,
    private val callback: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        facade.backend?.getTrackingAvailability(callback) ?: run {
            callback(true)
            facade.reportNotInitialized("getTrackingAvailability")
        }
    }
}
