/*
 * Sets tracking availability on the backend, or logs the not-initialized error when there is no
 * backend.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class SetTrackingAvailabilityTask(
    private val facade: AnalyticsFacade,
    private val available: Boolean,
) : () -> Unit {
    override fun invoke() {
        facade.backend?.setTrackingAvailability(available) ?: run {
            facade.reportNotInitialized("setTrackingAvailability")
        }
    }
}
