/*
 * Routes public analytics calls to an optional backend. Each public method wraps its work in a
 * local task object and hands it to QueueManager.runIncoming, and the task reads the backend field
 * only when it is invoked, not when the method is called. A null backend makes a task log through
 * reportNotInitialized and stop; the activity handlers instead do nothing and log nothing. Payment
 * data passes ValidatorRules and a Validator exclusion check before it reaches the backend.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.events.ResourcesEvent
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

class AnalyticsFacade {

    /**
     * Function objects that forward activity start and stop to the backend; with no backend they
     * do nothing silently.
     */
    internal class ActivityLifecycleBridge(
        private val facade: AnalyticsFacade,
    ) {
        internal class StartActivityHandler(
            private val facade: AnalyticsFacade,
        ) : () -> Unit {
            override fun invoke() {
                facade.backend?.startActivity()
            }
        }

        internal class StopActivityHandler(
            private val facade: AnalyticsFacade,
        ) : () -> Unit {
            override fun invoke() {
                facade.backend?.stopActivity()
            }
        }
    }

    internal val activityBridge = ActivityLifecycleBridge(this)

    /**
     * Stays null until assigned from outside, and every task checks it on each run.
     */
    internal var backend: AnalyticsBackend? = null

    fun trackVirtualCurrencyPayment(
        purchaseId: String,
        purchaseType: String,
        amount: Int,
        resources: Map<String, Int>,
    ) {
        class VirtualCurrencyPaymentTask : () -> Unit {
            override fun invoke() {
                val backend = this@AnalyticsFacade.backend ?: run {
                    reportNotInitialized("virtualCurrencyPayment")
                    return
                }
                // Resource counts are widened from Int to Long for ResourcesEvent, with the keys
                // unchanged; for example 5 becomes 5L.
                val boundedResources = resources.mapValues { it.value.toLong() }
                val result = ValidatorRules.validateVirtualCurrencyPayment(
                    purchaseId = purchaseId,
                    purchaseType = purchaseType,
                    amount = amount.toLong(),
                    resources = ResourcesEvent(boundedResources),
                )
                // A null result means validation rejected the payment, and the "vp" exclusion is
                // checked against the purchase id; either case drops the event. The validated id,
                // type and resources are sent, with the raw amount widened to Long.
                if (result != null && !Validator.isExcluded("vp", purchaseId)) {
                    backend.trackVirtualCurrencyPayment(
                        result.purchaseId,
                        result.purchaseType,
                        amount.toLong(),
                        result.boundedResources,
                    )
                }
            }
        }
        QueueManager.runIncoming(VirtualCurrencyPaymentTask())
    }

    fun sendBufferedEvents() {
        class SendBufferedEventsAction : () -> Unit {
            override fun invoke() {
                val backend = this@AnalyticsFacade.backend
                if (backend == null) {
                    reportNotInitialized("sendBufferedEvents")
                    return
                }
                backend.sendBufferedEvents()
            }
        }
        QueueManager.runIncoming(SendBufferedEventsAction())
    }

    internal fun reportNotInitialized(method: String) {
        Logger.error("In the $method method an error has occurred: The SDK is not initialized yet!")
    }
}
