/*
 * Callback that queues an UpdateBackgroundTimeTask for the module through
 * QueueManager.runIncoming.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.queue.QueueManager

internal class BackgroundTimeHandler(
    private val module: AnalyticsModule,
) : () -> Unit {
    override fun invoke() {
        QueueManager.runIncoming(UpdateBackgroundTimeTask(module))
    }
}
