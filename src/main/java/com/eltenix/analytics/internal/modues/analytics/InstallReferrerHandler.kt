package com.eltenix.analytics.internal.modues.analytics

import android.net.Uri
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerListener
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerState
import com.eltenix.analytics.internal.queue.QueueManager

/**
 * Hands the install referrer, once, to the analytics: its utm fields as a referrer, and the whole
 * referrer as the sent source. Other states are logged.
 */
internal class InstallReferrerHandler(private val module: AnalyticsModule) : ReferrerListener {
    override fun onReferrerState(state: ReferrerState) {
        if (state !is ReferrerState.ReferrerData) return Logger.info("Install referrer: $state")
        QueueManager.runIncoming {
            if (module.refererState.isRefererSent) return@runIncoming
            val query = Uri.parse("?${state.installReferrer}")
            ReferrerTask(module.facade, DTDReferralProperty.entries.associateWith { query.getQueryParameter("utm_${it.name.lowercase()}") })()
            RefererSentAction(module)(state.installReferrer)
        }
    }
}
