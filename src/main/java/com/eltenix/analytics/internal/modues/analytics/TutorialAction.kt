/*
 * Sends a tutorial step through the facade's backend after validation and an exclusion check.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

class TutorialAction(
    private val deferredCalls: AnalyticsFacade,
    private val step: Int
) : () -> Unit {
    override fun invoke() {
        val backend = deferredCalls.backend ?: run {
            deferredCalls.reportNotInitialized("tutorial")
            return
        }

        val data = ValidatorRules.validateTutorial(step) ?: return
        // The exclusion check takes the validated step, not the raw argument.
        if(Validator.isExcluded("tr", data)) return
        backend.sendTutorialStep(data)
    }
}
