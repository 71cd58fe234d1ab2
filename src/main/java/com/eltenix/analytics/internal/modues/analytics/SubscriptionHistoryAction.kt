/*
 * Sends subscription history for the given product identifiers once the facade's backend exists,
 * validation returns data and the exclusion check passes.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

class SubscriptionHistoryAction(
    private val deferredCalls: AnalyticsFacade,
    private val productIdentifiers: List<String>
) : () -> Unit {
    override fun invoke() {
        val backend = deferredCalls.backend ?: run {
            deferredCalls.reportNotInitialized("subscriptionHistory")
            return
        }

        val data = ValidatorRules.validateSubscriptionHistory(productIdentifiers) ?: return
        // Validation runs first, so a null result returns before exclusion is checked.
        if(Validator.isExcluded("sbsr", null)) return
        backend.sendSubscriptionHistory(data)
    }
}
