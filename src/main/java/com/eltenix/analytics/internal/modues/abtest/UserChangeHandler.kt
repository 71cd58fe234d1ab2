package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.internal.domain.User

internal class UserChangeHandler(private val controller: ABTestLogic) : (User) -> Unit {
    override fun invoke(prevUser: User) {
        // Nothing is reset without a listener or for a user that is not counted.
        if (controller.listener == null) {
            return
        }
        val isUserIdentified = controller.projectService.isUserCounting
        if (!isUserIdentified) {
            return
        }
        controller.listener?.let {
            // Per-user state is cleared before the config timer restarts, so the new user starts
            // from an empty state. An experiment still waiting for its offer or its apply ends as
            // when its wait runs out: report sending resumes, and below the config is cleared.
            val isPending = controller.taskService.activationTask.isTimeoutValid
            controller.taskService.activationTask.stopTask()
            if (isPending) controller.resumeReportSending()
            controller.configExpired = false
            controller.suitableExperimentsService.removeAudienceCheckMarks()
            controller.eventController.setExperimentMarker(null)
            controller.eventController.eventProvider = null

            controller.involvedExperimentsService.cacheExperimentMarker(null)
            controller.suitableExperimentsService.clearTemporaryProcessedExperiments()
            controller.involvedExperimentsService.stopActiveExperiment()
            controller.abTestRemoteConfigService.createExperimentState()
            controller.suitableExperimentsService.resetAudienceState()

            controller.startConfigTimer()

            // A stored marker for the new user is accepted, skipping resubscription.
            val existedExperiment = controller.involvedExperimentsService.tryLoadExperimentMarker()
            if (existedExperiment != null) {
                controller.acceptExperiment(existedExperiment)
                return
            }

            val isPreviousParticipant =
                controller.involvedExperimentsService.isUserHasInvolvedGroup(prevUser)
            // Only for a previous participant or a pending experiment is config cleared and a
            // change reported.
            if (isPreviousParticipant || isPending) {
                controller.userConfigService.clearRemoteConfigParameters()
                controller.listener?.onPrepareToChange()
                controller.listener?.onChanged(DTDRemoteConfigChangeResult.Success)
                controller.subscribeToEvents()
                return
            }
            controller.subscribeToEvents()
        }
    }
}
