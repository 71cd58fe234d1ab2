/*
 * Reports one ad impression through the facade's backend after validating the four ad fields and
 * passing the exclusion check; if any step fails, the impression is dropped without notice.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

class AdImpressionAction(
    private val deferredCalls: AnalyticsFacade,
    private val adNetworkId: String,
    private val revenue: Double,
    private val currency: String,
    private val adUnitId: String
) : () -> Unit {
    override fun invoke() {
        // Without a backend, the call is only reported as not initialized.
        val backend = deferredCalls.backend ?: run {
            deferredCalls.reportNotInitialized("adImpression")
            return
        }

        val data = ValidatorRules.validateAdImpression(
            adNetworkId,
            revenue,
            currency,
            adUnitId
        ) ?: return

        if(Validator.isExcluded("adrv", null)) return
        backend.sendAdImpression(data)
    }
}
