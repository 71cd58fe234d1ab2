/*
 * Handles one offer response for the pending suitable experiments. An empty list counts as a
 * server refusal; otherwise the outcome depends on whether the activation timeout is still
 * running. Every failure path notifies the listener and ends in `resetExperimentState`.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.internal.backend.repository.InvolvedExperiment
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker
import com.eltenix.analytics.internal.domain.events.abTests.SuitableExperiments
import com.eltenix.analytics.internal.logger.Logger

internal class OfferResponseAction(
    private val offers: List<InvolvedExperiment>,
    private val logic: ABTestLogic,
    private val experiment: SuitableExperiments
) : () -> Unit {

    override fun invoke() {
        // The timeout is stopped here because `resetExperimentState` does not stop it itself.
        if (offers.isEmpty()) {
            val e = Exception("[A/B-Test Module] Server refused to conduct the experiment")

            logic.listener?.onChanged(DTDRemoteConfigChangeResult.Failure, e)
            logic.taskService.activationTask.stopTask()
            // Refused experiments are marked through the remote config service, unlike the timeout
            // path below, which marks them processed.
            logic.abTestRemoteConfigService.markAsRefused(experiment.suitableExperiments)
            ABTestLogic.resetExperimentState(logic)

            Logger.error("[A/B-Test Module] Suitable experiments [${experiment.suitableExperiments}] marked as refused")
        } else {

            if (logic.taskService.activationTask.isTimeoutValid) {
                // Only the first offer is used; its marker is cached before the config is applied,
                // so `activateInvolvedExperiment` can find it later.
                offers.firstOrNull()?.let {
                    // берём первое предложение
                    val experimentMarker = ExperimentMarker(it.experimentId, it.experimentGroup)

                    Logger.info("[A/B-Test Module] Offer accept experiment id:[${it.experimentId}] group:[${it.experimentGroup}]")
                    logic.involvedExperimentsService.cacheExperimentMarker(experimentMarker)
                    logic.applyRemoteConfig(experimentMarker)
                }
            } else if (logic.active) {
                // The offer arrived after the timeout; if the module is inactive the response is
                // dropped without changes.
                val e = Exception("[A/B-Test Module] Offer from eltenix not received within the allotted ${logic.taskService.activationTask.holdUpTime} seconds")
                logic.listener?.onChanged(DTDRemoteConfigChangeResult.Failure, e)
                logic.suitableExperimentsService.markAsProcessed(experiment.suitableExperiments)

                Logger.info("[A/B-Test Module] Suitable experiments [${experiment.suitableExperiments}] marked as refused")

                ABTestLogic.resetExperimentState(logic)

            }
        }
    }
}
