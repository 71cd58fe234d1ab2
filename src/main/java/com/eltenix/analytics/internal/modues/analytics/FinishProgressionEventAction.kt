/*
 * Finishes a progression event through the facade's backend after cloning and validating its
 * parameters and checking exclusions by event name.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

class FinishProgressionEventAction(
    private val deferredCalls: AnalyticsFacade,
    private val parameters: DTDFinishProgressionEventParameters,
    private val eventName: String
) : () -> Unit {
    override fun invoke() {
        val backend = deferredCalls.backend ?: run {
            deferredCalls.reportNotInitialized("finishProgressionEvent")
            return
        }

        // Validation gets the clone() result instead of the caller's parameters object; the send
        // then takes name and parameters from the validated data, not from the arguments.
        val cloned = parameters.clone()
        val data = ValidatorRules.validateFinishProgressionEvent(eventName, cloned) ?: return

        if(Validator.isExcluded("pe", eventName)) return
        backend.finishProgressionEvent(
            eventName = data.eventName,
            params = data.parameters
        )
    }
}
