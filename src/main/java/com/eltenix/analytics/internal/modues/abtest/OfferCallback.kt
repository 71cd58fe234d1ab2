/*
 * Adapts `ABTestLogic` to a callback that takes involved and suitable experiments, queuing an
 * `OfferResponseAction` through `QueueManager.runIncoming` instead of handling the response
 * inline.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.backend.repository.InvolvedExperiment
import com.eltenix.analytics.internal.domain.events.abTests.SuitableExperiments
import com.eltenix.analytics.internal.queue.QueueManager

internal class OfferCallback(val logic: ABTestLogic) :
    ((List<InvolvedExperiment>, SuitableExperiments) -> Unit) {

    override fun invoke(involvedExp: List<InvolvedExperiment>, suitableExp: SuitableExperiments) {

        QueueManager.runIncoming(OfferResponseAction(involvedExp, logic, suitableExp))
    }

}
