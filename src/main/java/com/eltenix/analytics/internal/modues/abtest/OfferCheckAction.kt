/*
 * A no-argument callback that queues a `SuitableExperimentsCheck` for its `ABTestLogic` through
 * `QueueManager.runIncoming`.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.queue.QueueManager

internal class OfferCheckAction(private val logic: ABTestLogic) : () -> Unit {

    override fun invoke() {
        QueueManager.runIncoming(SuitableExperimentsCheck(logic))
    }

}
