/*
 * Fills a missing app version in the fetched user data from the project's app data, writing into
 * the passed object itself. It then updates the audience state with that data and runs
 * onEvent(null) only when no experiment marker is stored.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.backend.repository.UserData

internal class UserDataHandler(private val controller: ABTestLogic) : (UserData) -> Unit {
    override fun invoke(userData: UserData) {
        if (userData.appVersion == null) {
            userData.appVersion = controller.projectService.getAppData().appVersion
        }

        controller.updateAudienceState(userData)
        val existedExperiment = controller.involvedExperimentsService.tryLoadExperimentMarker()
        if (existedExperiment == null) {
            controller.onEvent(null)
        }
    }
}
