/*
 * The operations the facade runs after validation, implemented by AnalyticsModule. Write calls
 * turn into recorded or stored events, and getters answer through a callback rather than a return
 * value. startActivity and stopActivity drive the session and the timers.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.domain.events.correncyPayment.PaymentType
import com.eltenix.analytics.internal.validator.AdImpressionData
import com.eltenix.analytics.internal.validator.CurrencyPaymentData
import com.eltenix.analytics.internal.validator.SocialNetworkPostData

/**
 * What the facade's tasks call once their arguments are validated; queries answer through the
 * callback.
 */
internal interface AnalyticsBackend {
    fun startActivity()
    fun stopActivity()
    fun sendBufferedEvents()
    fun trackVirtualCurrencyPayment(purchaseId: String, purchaseType: String, amount: Long, resources: Map<String, Long>)
    fun sendAdImpression(data: AdImpressionData)
    /**
     * AnalyticsModule stores accruals instead of recording them, and the currency timer sums them
     * later.
     */
    fun sendCurrencyAccrual(accrualName: String, accrualCount: Long, source: String, accrualType: DTDAccrualType)
    fun sendCurrencyPayment(paymentInfo: CurrencyPaymentData, paymentType: PaymentType)
    fun sendCurrentBalance(balance: Map<String, Long>)
    fun sendCustomEvent(name: String, params: Map<String, Any>)
    fun startProgressionEvent(name: String, params: DTDStartProgressionEventParameters)
    /**
     * Needs a startProgressionEvent with the same name first; otherwise AnalyticsModule logs an
     * error and records nothing.
     */
    fun finishProgressionEvent(eventName: String, params: DTDFinishProgressionEventParameters)
    fun levelUp(level: Int, resources: Map<String, Long>)
    fun referrer(properties: Map<DTDReferralProperty, String>)
    fun replaceUserId(prevUserId: String, userId: String)
    fun setUserId(userId: String)
    fun setCurrentLevel(level: Int)
    /**
     * Stores the user's choice; events flow again only if the server config allows them too.
     */
    fun setTrackingAvailability(available: Boolean)
    fun socialNetworkConnect(network: String)
    fun sendSocialNetworkPost(post: SocialNetworkPostData)
    fun sendSubscriptionHistory(productIds: List<String>)
    fun sendTutorialStep(step: Int)
    /**
     * In AnalyticsModule the getters call back at once, on the calling thread.
     */
    fun getCurrentLevel(callback: (Int) -> Unit)
    fun getDeviceId(callback: (String) -> Unit)
    fun getObfuscatedAccountId(callback: (String) -> Unit)
    fun getUserId(callback: (String) -> Unit)
    fun getSdkVersion(callback: (String) -> Unit)
    fun getTrackingAvailability(callback: (Boolean) -> Unit)
    /**
     * True after a new server history mark, until sendSubscriptionHistory is called.
     */
    fun isRestoreTransactionHistoryRequired(callback: (Boolean) -> Unit)
}
