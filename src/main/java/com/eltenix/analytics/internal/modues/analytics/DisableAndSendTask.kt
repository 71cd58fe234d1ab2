/*
 * Disables the module first, then asks the events service to send buffered events.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class DisableAndSendTask(
    private val module: AnalyticsModule,
) : () -> Unit {
    override fun invoke() {
        module.setEnabled(false)
        module.services.eventsService.sendBufferedEvents()
    }
}
