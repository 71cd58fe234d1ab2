/*
 * Records a referral event from the received string, flushes buffered events, then marks the
 * referrer as sent.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.events.ReferralEvent

internal class RefererSentAction(
    private val analytics: AnalyticsModule
) : (String) -> Unit {
    override fun invoke(encryptedSource: String) {
        analytics.services.eventsService.addEvent(
            ReferralEvent(encryptedSource = encryptedSource)
        )
        analytics.facade.sendBufferedEvents()
        // This runs last, so a throw in the steps above leaves the flag unset.
        analytics.refererState.setRefererSent(true)
    }
}
