/*
 * Records a FlashEvent for the current session unless its exclusion key is set.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.events.FlashEvent
import com.eltenix.analytics.internal.validator.Validator

internal class SendFlashEventAction(
    private val analytics: AnalyticsModule
) : () -> Unit {
    override fun invoke() {
        if (Validator.isExcluded("al", null)) return
        // Without a session id, no event is recorded.
        val sessionId = analytics.services.activityService.sessionId ?: return
        analytics.record(FlashEvent(sessionId))
    }
}
