/*
 * Sends a named custom event with its parameter map through the facade's backend after validation
 * and a name-based exclusion check.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDCustomEventParameters
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

class CustomEventAction(
    private val deferredCalls: AnalyticsFacade,
    private val name: String,
    private val params: DTDCustomEventParameters
) : () -> Unit {
    override fun invoke() {
        val backend = deferredCalls.backend ?: run {
            deferredCalls.reportNotInitialized("customEvent")
            return
        }

        val event = ValidatorRules.validateCustomEvent(
            name,
            params.params
        ) ?: return

        // The exclusion check uses the raw name, but the send below uses the name and parameters
        // returned by validation.
        if(Validator.isExcluded("ce", name)) return
        backend.sendCustomEvent(event.name, event.params)
    }
}
