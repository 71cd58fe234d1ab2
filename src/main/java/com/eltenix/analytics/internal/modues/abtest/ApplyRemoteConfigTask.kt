/*
 * Applies received remote config through the A/B test controller. It first ends the config wait,
 * reporting success when no experiment is active and the wait has not run out. It then stores the
 * config and its experiments when needed, rebuilds the experiment state and re-evaluates the
 * audiences.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.internal.backend.repository.AbTestsData

internal class ApplyRemoteConfigTask(
    private val controller: ABTestLogic,
    private val config: AbTestsData
) : Function0<Unit> {
    override fun invoke() {
        val existedExperiment = controller.involvedExperimentsService.tryLoadExperimentMarker()
        // Without an active experiment, report the received config unless the wait already timed out
        if (existedExperiment == null &&
            (controller.taskService.configTask.isTimeoutValid ||
                controller.taskService.configTask.holdUpTime == 0.0)
        ) {
            controller.taskService.configTask.stopTask()
            controller.listener?.onReceived(DTDRemoteConfigReceiveResult.Success)
        }
        // stopTask runs here whether or not the branch above ran.
        controller.taskService.configTask.stopTask()
        // Applying is skipped only when a stored version exists, equals config.version and no test
        // is marked testing. For example, stored 3 and received 3 with none testing keeps the
        // stored config, while received 4 applies the new one.
        val isCurrentExperimentsTesting = config.abTests.any { it.isTesting }
        val currentVersionTests = controller.abTestRemoteConfigService.abTestsProjectVersion
        if (currentVersionTests != null) {
            if (currentVersionTests != config.version) {
                controller.abTestRemoteConfigService.applyRemoteConfig(config)
                controller.abTestRemoteConfigService.applyExperiments(config.abTests)
            } else if (isCurrentExperimentsTesting) {
                controller.abTestRemoteConfigService.applyRemoteConfig(config)
                controller.abTestRemoteConfigService.applyExperiments(config.abTests)
            }
        } else {
            controller.abTestRemoteConfigService.applyRemoteConfig(config)
            controller.abTestRemoteConfigService.applyExperiments(config.abTests)
        }
        controller.abTestRemoteConfigService.createExperimentState()
        controller.updateAudienceState(null)
        // The elvis operator runs onEvent(null) only when no experiment marker loads after the
        // update.
        controller.involvedExperimentsService.tryLoadExperimentMarker() ?: controller.onEvent(null)
    }
}
