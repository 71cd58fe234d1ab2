/*
 * Passes the list of experiment records, unchanged, to deleteInactiveExperimentsState on the
 * controller's remote config service.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.domain.events.abTests.ExperimentRecord

internal class DeleteInactiveHandler(
    private val controller: ABTestLogic
) : Function1<List<ExperimentRecord>, Unit> {
    override fun invoke(eventObjects: List<ExperimentRecord>) {
        controller.abTestRemoteConfigService.deleteInactiveExperimentsState(eventObjects)
    }
}
