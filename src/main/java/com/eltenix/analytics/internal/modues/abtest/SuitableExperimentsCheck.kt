/*
 * Re-checks pending suitable experiments. While the activation timeout runs, it asks the backend
 * for offers again; once it has lapsed, and only if the module is active, it reports a timeout
 * failure, marks them processed and resets the experiment state. Nothing happens when none are
 * pending.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.internal.logger.Logger

internal class SuitableExperimentsCheck(private val logic: ABTestLogic) : () -> Unit {

    override fun invoke() {
        val suitableExperiments = logic.suitableExperimentsService.getSuitableExperiments()
        if (suitableExperiments.isNotEmpty()) {
            if (logic.taskService.activationTask.isTimeoutValid) {
                logic.abTestConfigService.receiveAbBackendOffers()
            } else if (logic.active) {
                val e = Exception("[A/B-Test Module] Offer from eltenix not received within the allotted ${logic.taskService.activationTask.holdUpTime} seconds")
                logic.listener?.onChanged(DTDRemoteConfigChangeResult.Failure, e)
                logic.suitableExperimentsService.markAsProcessed(suitableExperiments)
                Logger.info("[A/B-Test Module] Suitable experiments [$suitableExperiments] marked as refused")
                ABTestLogic.resetExperimentState(logic)
            }
        }
    }
}
