/*
 * Payment kind; AnalyticsModule sends CURRENCY with the code rp and SUBSCRIPTION with sbs.
 */
package com.eltenix.analytics.internal.domain.events.correncyPayment

enum class PaymentType {
    CURRENCY,
    SUBSCRIPTION
}
