/*
 * Callback that queues a DisableAndSendTask for the module via QueueManager.runIncoming.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.queue.QueueManager

internal class DisableAndSendHandler(
    private val module: AnalyticsModule,
) : () -> Unit {
    override fun invoke() {
        QueueManager.runIncoming(DisableAndSendTask(module))
    }
}
