/*
 * Logs that enough events are ready and asks the facade to send its buffered events.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.logger.Logger

internal class SendBufferedEventsAction(
    private val analytics: AnalyticsModule
) : () -> Unit {
    override fun invoke() {
        Logger.debug("There are enough events for dispatching")
        analytics.facade.sendBufferedEvents()
    }
}
