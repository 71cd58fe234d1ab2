/*
 * Passes null to updateAudienceState and then to onEvent on the controller, in that order.
 */
package com.eltenix.analytics.internal.modues.abtest

internal class ClearAllStateAltTask(
    private val controller: ABTestLogic
) : Function0<Unit> {
    override fun invoke() {
        controller.updateAudienceState(null)
        controller.onEvent(null)
    }
}
