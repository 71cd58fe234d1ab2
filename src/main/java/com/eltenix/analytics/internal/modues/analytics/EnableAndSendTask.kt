/*
 * Enables the module first, then sends buffered events through the events service.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class EnableAndSendTask(
    private val module: AnalyticsModule,
) : () -> Unit {
    override fun invoke() {
        module.setEnabled(true)
        module.services.eventsService.sendBufferedEvents()
    }
}
