/*
 * Callback that queues a SendFlashEventAction for the module through QueueManager.runIncoming.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.queue.QueueManager

internal class ScheduleEventsTask(
    private val module: AnalyticsModule,
) : () -> Unit {
    override fun invoke() {
        QueueManager.runIncoming(SendFlashEventAction(module))
    }
}
