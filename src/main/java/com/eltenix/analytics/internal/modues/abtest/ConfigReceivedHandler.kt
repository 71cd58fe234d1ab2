/*
 * Takes fetched A/B test data and queues an ApplyRemoteConfigTask for it on the incoming queue,
 * rather than applying it inside the callback.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.backend.repository.AbTestsData
import com.eltenix.analytics.internal.queue.QueueManager

internal class ConfigReceivedHandler(private val controller: ABTestLogic) : Function1<AbTestsData, Unit> {
    override fun invoke(config: AbTestsData) {
        QueueManager.runIncoming(ApplyRemoteConfigTask(controller, config))
    }
}
