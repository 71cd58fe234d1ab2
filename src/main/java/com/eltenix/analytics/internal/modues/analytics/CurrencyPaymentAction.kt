/*
 * Reports a real-currency or subscription payment through the facade's backend. The payment type
 * picks the name reported when no backend exists. It also picks the label and the exclusion key
 * used after validation. Otherwise both branches run the same validate, check and send sequence,
 * and a null validation result or an exclusion drops the payment.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.events.correncyPayment.PaymentType
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

class CurrencyPaymentAction(
    private val deferredCalls: AnalyticsFacade,
    private val paymentType: PaymentType,
    private val productId: String,
    private val price: Double,
    private val orderId: String,
    private val signature: String
) : () -> Unit {
    override fun invoke() {
        val backend = deferredCalls.backend ?: run {
            // Both this switch and the one below branch on paymentType, so a new payment type must
            // be handled in both places.
            when(paymentType) {
                PaymentType.CURRENCY -> deferredCalls.reportNotInitialized("realCurrencyPayment")
                PaymentType.SUBSCRIPTION -> deferredCalls.reportNotInitialized("subscriptionPayment")
            }
            return
        }

        when(paymentType) {
            PaymentType.CURRENCY -> {
                val data = ValidatorRules.validateCurrencyPayment(
                    "RealCurrencyPayment",
                    productId,
                    price,
                    orderId,
                    signature
                )
                // Validation runs before the exclusion check, so the validator sees the payment
                // even when it is then excluded.
                if(data != null && !Validator.isExcluded("rp", null)) {
                    backend.sendCurrencyPayment(
                        paymentInfo = data,
                        paymentType = paymentType
                    )
                }
            }
            PaymentType.SUBSCRIPTION -> {
                val data = ValidatorRules.validateCurrencyPayment(
                    "SubscriptionPayment",
                    productId,
                    price,
                    orderId,
                    signature
                )
                if(data != null && !Validator.isExcluded("sbs", null)) {
                    backend.sendCurrencyPayment(
                        paymentInfo = data,
                        paymentType = paymentType
                    )
                }
            }
        }

    }
}
