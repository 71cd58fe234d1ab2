/*
 * Sends a validated social-network post through the facade's backend unless it is excluded.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDSocialNetwork
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

class SocialNetworkPostAction(
    private val deferredCalls: AnalyticsFacade,
    private val network: DTDSocialNetwork,
    private val payload: String
) : () -> Unit {
    override fun invoke() {
        val backend = deferredCalls.backend ?: run {
            deferredCalls.reportNotInitialized("socialNetworkPost")
            return
        }

        val data = ValidatorRules.validateSocialNetworkPost(network, payload) ?: return
        // The exclusion check receives the validated data, not the raw payload, so whatever
        // validation returns decides both the exclusion and the send.
        if(Validator.isExcluded("sp", data)) return
        backend.sendSocialNetworkPost(data)
    }
}
