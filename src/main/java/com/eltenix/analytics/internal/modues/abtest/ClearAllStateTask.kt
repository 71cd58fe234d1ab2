/*
 * Calls updateAudienceState with null first, then onEvent with null, on the given controller.
 */
package com.eltenix.analytics.internal.modues.abtest

internal class ClearAllStateTask(
    private val controller: ABTestLogic
) : Function0<Unit> {
    override fun invoke() {
        controller.updateAudienceState(null)
        controller.onEvent(null)
    }
}
