/*
 * Forwards referrer properties, whose values may be null. It logs and stops when there is no
 * backend. It sends the validated map, not the input, and only when validateReferrer returns
 * non-null and the "rf" key is not excluded.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class ReferrerTask(
    private val facade: AnalyticsFacade,
    private val referrerProperties: Map<DTDReferralProperty, String?>,
) : () -> Unit {
    override fun invoke() {
        val backend = facade.backend ?: run {
            facade.reportNotInitialized("referrer")
            return
        }
        val properties = ValidatorRules.validateReferrer(referrerProperties)
        if (properties != null && !Validator.isExcluded("rf", null)) {
            backend.referrer(properties)
        }
    }
}
