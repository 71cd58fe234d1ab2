/*
 * Reports the current balances from the given name-to-amount map, wrapped in a ResourcesEvent,
 * once the facade's backend exists.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.events.ResourcesEvent
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

class CurrentBalanceAction(
    private val deferredCalls: AnalyticsFacade,
    private val balancePairs: MutableMap<String, Long>
) : () -> Unit {
    override fun invoke() {
        val backend = deferredCalls.backend ?: run {
            deferredCalls.reportNotInitialized("currentBalance")
            return
        }

        val data = ValidatorRules.validateCurrentBalance(
            ResourcesEvent(balancePairs)
        )
        // Validation has already run here, even if the key turns out to be excluded; either an
        // exclusion or a null result stops the send.
        if(Validator.isExcluded("cb", null) || data == null) return
        backend.sendCurrentBalance(data)
    }
}
