/*
 * Reports a currency accrual once the facade's backend exists, validation succeeds and the source
 * is not excluded; if any step fails, the call is dropped.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

class CurrencyAccrualAction(
    private val deferredCalls: AnalyticsFacade,
    private val currencyName: String,
    private val currencyCount: Int,
    private val source: String,
    private val accrualType: DTDAccrualType
) : () -> Unit {
    override fun invoke() {
        val backend = deferredCalls.backend ?: run {
            deferredCalls.reportNotInitialized("currencyAccrual")
            return
        }

        val data = ValidatorRules.validateCurrencyAccrual(
            currencyName,
            currencyCount.toLong(),
            source
        ) ?: return

        if(Validator.isExcluded("ca", source)) return
        // Name and source come from the validated data, while the count is the raw Int argument
        // widened to Long, as it was for validation.
        backend.sendCurrencyAccrual(
            accrualName = data.currencyName,
            accrualCount = currencyCount.toLong(),
            source = data.source,
            accrualType = accrualType
        )
    }
}
