/*
 * Task that asks the module to send its buffered events.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class SendBufferedEventsTask(
    private val module: AnalyticsModule,
) : () -> Unit {
    override fun invoke() {
        module.sendBufferedEvents()
    }
}
