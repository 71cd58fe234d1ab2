/*
 * Timer callback that hands a CurrencyAccrualTick for the module to QueueManager.runIncoming.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.queue.QueueManager

internal class CurrencyTimerTask(
    private val module: AnalyticsModule,
) : () -> Unit {
    override fun invoke() {
        QueueManager.runIncoming(CurrencyAccrualTick(module))
    }
}
