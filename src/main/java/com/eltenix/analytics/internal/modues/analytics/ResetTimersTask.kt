/*
 * Callback that queues a ResetRequestTimersTask for the module with QueueManager.runIncoming.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.queue.QueueManager

internal class ResetTimersTask(
    private val module: AnalyticsModule,
) : () -> Unit {
    override fun invoke() {
        QueueManager.runIncoming(ResetRequestTimersTask(module))
    }
}
