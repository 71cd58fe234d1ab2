/*
 * Task that records the last background time through the module's activity service.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class UpdateBackgroundTimeTask(
    private val module: AnalyticsModule,
) : () -> Unit {
    override fun invoke() {
        module.services.activityService.updateLastBackgroundTime()
    }
}
