/*
 * Resets the request and alive timers, but only while tracking is available and the activity
 * service reports a valid session.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class ResetRequestTimersTask(
    private val module: AnalyticsModule,
) : () -> Unit {
    override fun invoke() {
        if (module.config.trackingAvailable && module.services.activityService.isValidSession()) {
            module.timers.resetRequestTimer()
            module.timers.resetAliveTimer()
        }
    }
}
