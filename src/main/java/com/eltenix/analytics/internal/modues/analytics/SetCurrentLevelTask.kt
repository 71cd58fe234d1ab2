/*
 * Sets the current level on the backend after a range check, logging and stopping when no backend
 * is set.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class SetCurrentLevelTask(
    private val facade: AnalyticsFacade,
    private val level: Int,
) : () -> Unit {
    override fun invoke() {
        val backend = facade.backend ?: run {
            facade.reportNotInitialized("setCurrentLevel")
            return
        }
        // The bounds 1 and Int.MAX_VALUE - 1 are passed to inInterval. Any level it rejects leads
        // to the cancel notice instead of the backend call.
        if (Validator.inInterval("SetCurrentLevel", "The level argument value", level, 1, Int.MAX_VALUE - 1)) {
            backend.setCurrentLevel(level)
        } else {
            ValidatorRules.notifyThatMethodExecutionWasCanceled("SetCurrentLevel")
        }
    }
}
