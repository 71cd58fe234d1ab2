package com.eltenix.analytics.external.analytics

/**
 * The referral attribution fields an app can report.
 */
enum class DTDReferralProperty {
    Source,
    Medium,
    Content,
    Campaign,
    Term
}
