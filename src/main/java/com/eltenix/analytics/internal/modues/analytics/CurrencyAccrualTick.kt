/*
 * Timer tick body: logs a debug line, then asks the module to accrue currency.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.logger.Logger

internal class CurrencyAccrualTick(
    private val module: AnalyticsModule,
) : () -> Unit {
    override fun invoke() {
        Logger.debug("Currency accrual timer tick")
        module.accrueCurrency()
    }
}
