package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDSocialNetwork
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class SocialNetworkConnectTask(
    private val facade: AnalyticsFacade,
    private val network: DTDSocialNetwork,
) : () -> Unit {
    override fun invoke() {
        val backend = facade.backend ?: run {
            facade.reportNotInitialized("socialNetworkConnect")
            return
        }
        // The validated name, not the raw network, is checked and sent; null or an excluded "sc"
        // key drops it.
        val networkName = ValidatorRules.validateSocialNetworkConnect(network)
        if (networkName != null && !Validator.isExcluded("sc", networkName)) {
            backend.socialNetworkConnect(networkName)
        }
    }
}
