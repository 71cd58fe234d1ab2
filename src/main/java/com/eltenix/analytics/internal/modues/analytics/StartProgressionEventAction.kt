/*
 * Starts a progression event through the facade's backend after cloning and validating its
 * parameters and checking exclusions by event name.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

class StartProgressionEventAction(
    private val deferredCalls: AnalyticsFacade,
    private val params: DTDStartProgressionEventParameters,
    private val eventName: String
) : () -> Unit {
    override fun invoke() {
        val backend = deferredCalls.backend ?: run {
            deferredCalls.reportNotInitialized("startProgressionEvent")
            return
        }

        val clonedParams = params.clone()
        val data = ValidatorRules.validateStartProgressionEvent(
            eventName,
            clonedParams
        ) ?: return

        if(Validator.isExcluded("pe", eventName)) return
        // The name sent is the raw argument, while the parameters are the validation result built
        // from the clone() result rather than the caller's object.
        backend.startProgressionEvent(
            name = eventName,
            params = data
        )
    }
}
