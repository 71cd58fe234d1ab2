/*
 * Stops activity on the backend, and does nothing if none is set.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class StopActivityTask(
    private val facade: AnalyticsFacade,
) : () -> Unit {
    override fun invoke() {
        facade.backend?.stopActivity()
    }
}
