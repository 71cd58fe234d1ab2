/*
 * Checks the arguments of each tracking call and answers either a data object holding them or null
 * after logging why. Most checks reduce to three rules: names are non-blank and at most 72
 * characters (isName), string values are at most 255 (isString), and numbers are neither negative
 * nor NaN (isNotNegative). Resource maps apply the name and number rules to every entry, and
 * custom-event parameters add a count limit and a value-kind check. Conditions run in the order
 * written and stop at the first failure, so only that failure is logged.
 */
package com.eltenix.analytics.internal.validator

import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDSocialNetwork
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.domain.events.ResourcesEvent
import com.eltenix.analytics.internal.logger.Logger

/**
 * What a passed check answers: the caller's own values, grouped for the event built from them.
 */
internal data class VirtualCurrencyPaymentData(
    val purchaseId: String,
    val purchaseType: String,
    val boundedResources: Map<String, Long>
)

internal data class AdImpressionData(val network: String, val revenue: Double, val currency: String, val unit: String)

internal data class CurrencyPaymentData(val productId: String, val price: Double, val orderId: String, val signature: String)

internal data class CurrencyAccrualData(val currencyName: String, val amount: Long, val source: String)

internal data class CustomEventData(val name: String, val params: Map<String, Any>)

internal data class FinishProgressionData(val eventName: String, val parameters: DTDFinishProgressionEventParameters)

internal data class ReplaceUserIdData(val prevUserName: String, val userName: String)

/**
 * A post to a social network; the network is its exclusion key.
 */
internal data class SocialNetworkPostData(val network: String, val reason: String) {
    /**
     * Validator.isExcluded compares key.toString(), so the network alone is matched against the
     * exclusion list.
     */
    override fun toString() = network
}

/**
 * The checks of each tracking call's arguments. A rejected call is logged and answers null.
 */
internal object ValidatorRules {
    const val MAX_NAME_LENGTH = 72
    const val MAX_USER_ID_LENGTH = 64
    const val MAX_STRING_VALUE_LENGTH = 255
    const val MAX_PARAMETERS = 20
    /**
     * validateTutorial accepts steps from this value up to Int.MAX_VALUE, so -3, -2, -1 and 0 all
     * pass.
     */
    const val MIN_TUTORIAL_STEP = -3

    fun notifyThatMethodExecutionWasCanceled(method: String) {
        Logger.warning("The $method method execution was canceled")
    }

    fun validateVirtualCurrencyPayment(
        purchaseId: String,
        purchaseType: String,
        amount: Long,
        resources: ResourcesEvent
    ): VirtualCurrencyPaymentData? {
        val method = "virtualCurrencyPayment"
        if (!isName(method, "purchaseId", purchaseId) || !isName(method, "purchaseType", purchaseType) ||
            !isNotNegative(method, "amount", amount.toDouble())
        ) return null
        // An empty resource map is rejected here, whereas currentBalance and levelUp accept one,
        // since validateResources lets an empty map pass.
        if (resources.resource.isEmpty()) {
            Logger.error("In the $method method: no resources are given")
            return null
        }
        val bounded = validateResources(method, resources) ?: return null
        return VirtualCurrencyPaymentData(purchaseId, purchaseType, bounded)
    }

    fun validateAdImpression(network: String, revenue: Double, currency: String, unit: String): AdImpressionData? {
        val method = "adImpression"
        if (!isName(method, "network", network) || !isNotNegative(method, "revenue", revenue) ||
            !isName(method, "currency", currency) || !isName(method, "unit", unit)
        ) return null
        return AdImpressionData(network, revenue, currency, unit)
    }

    fun validateCurrencyPayment(
        label: String,
        productId: String,
        price: Double,
        orderId: String,
        signature: String
    ): CurrencyPaymentData? {
        // label takes the method name's place in the log messages.
        if (!isName(label, "productId", productId) || !isNotNegative(label, "price", price) ||
            !isName(label, "orderId", orderId)
        ) return null
        return CurrencyPaymentData(productId, price, orderId, signature)
    }

    fun validateCurrencyAccrual(currencyName: String, amount: Long, source: String): CurrencyAccrualData? {
        val method = "currencyAccrual"
        if (!isName(method, "currencyName", currencyName) || !isNotNegative(method, "amount", amount.toDouble()) ||
            !isName(method, "source", source)
        ) return null
        return CurrencyAccrualData(currencyName, amount, source)
    }

    fun validateCurrentBalance(balance: ResourcesEvent): Map<String, Long>? =
        validateResources("currentBalance", balance)

    fun validateLevelUp(level: Int, resources: ResourcesEvent): Map<String, Long>? {
        // Levels 1 through Int.MAX_VALUE - 1 pass; 0 and negatives are rejected and logged by
        // Validator.inInterval.
        if (!Validator.inInterval("levelUp", "The level argument value", level, 1, Int.MAX_VALUE - 1)) return null
        return validateResources("levelUp", resources)
    }

    fun validateCustomEvent(name: String, params: Map<String, Any>): CustomEventData? {
        val method = "customEvent"
        if (!isName(method, "eventName", name) || !isParameters(method, params)) return null
        return CustomEventData(name, params)
    }

    fun validateStartProgressionEvent(
        name: String,
        params: DTDStartProgressionEventParameters
    ): DTDStartProgressionEventParameters? {
        val method = "startProgressionEvent"
        // difficulty and source are optional, and each is checked only when set.
        if (!isName(method, "eventName", name) ||
            (params.difficulty != null && !isNotNegative(method, "difficulty", params.difficulty.toDouble())) ||
            (params.source != null && !isName(method, "source", params.source))
        ) return null
        return params
    }

    fun validateFinishProgressionEvent(
        name: String,
        params: DTDFinishProgressionEventParameters
    ): FinishProgressionData? {
        val method = "finishProgressionEvent"
        if (!isName(method, "eventName", name) || !isNotNegative(method, "duration", params.duration.toDouble())) {
            return null
        }
        // The return inside let leaves the whole function, so a bad spent or earned map gives
        // null; the original params, not the checked maps, are what gets kept.
        params.spent?.let { validateResources(method, ResourcesEvent(it)) ?: return null }
        params.earned?.let { validateResources(method, ResourcesEvent(it)) ?: return null }
        return FinishProgressionData(name, params)
    }

    /**
     * Blank values are left out; a referrer with no value left is rejected.
     */
    fun validateReferrer(properties: Map<DTDReferralProperty, String?>): Map<DTDReferralProperty, String>? {
        // Values are trimmed and blank or null ones dropped: {source: " ads ", campaign: "  "}
        // gives {source: "ads"}. Nothing is logged when every value is dropped.
        val values = properties.mapNotNull { (k, v) -> v?.trim()?.takeIf { it.isNotEmpty() }?.let { k to it } }
        return if (values.isEmpty()) null else values.toMap()
    }

    fun validateReplaceUserId(task: String, prevUserId: String, userId: String): ReplaceUserIdData? {
        val prev = validateUserId(task, prevUserId) ?: return null
        val next = validateUserId(task, userId) ?: return null
        // Compared after both ids pass validateUserId, exactly and case-sensitively.
        if (prev == next) {
            Logger.error("In the $task method: the previous and the new user id are the same")
            return null
        }
        return ReplaceUserIdData(prev, next)
    }

    fun validateUserId(task: String, userId: String): String? {
        // A 64-character id passes and a 65-character one fails; a whitespace-only id fails, but
        // surrounding spaces stay in the returned id.
        if (userId.isBlank() || userId.length > MAX_USER_ID_LENGTH) {
            Logger.error("In the $task method: the user id must be 1 to $MAX_USER_ID_LENGTH characters long")
            return null
        }
        return userId
    }

    fun validateSocialNetworkConnect(network: DTDSocialNetwork): String? =
        network.value.takeIf { isName("socialNetworkConnect", "network", it) }

    fun validateSocialNetworkPost(network: DTDSocialNetwork, reason: String): SocialNetworkPostData? {
        if (!isName("socialNetworkPost", "reason", reason)) return null
        return SocialNetworkPostData(network.value, reason)
    }

    fun validateSubscriptionHistory(productIds: List<String>): List<String>? {
        // An empty list is rejected with no log message, since isEmpty answers before any isName
        // call.
        if (productIds.isEmpty() || productIds.any { !isName("subscriptionHistory", "productId", it) }) return null
        return productIds
    }

    fun validateTutorial(step: Int): Int? =
        step.takeIf { Validator.inInterval("tutorial", "The step argument value", it, MIN_TUTORIAL_STEP, Int.MAX_VALUE) }

    private fun validateResources(method: String, resources: ResourcesEvent): Map<String, Long>? {
        // any stops at the first bad entry; the resource name serves as the argument label in the
        // negativity message, and an empty map passes.
        if (resources.resource.any { (k, v) -> !isName(method, "resource", k) || !isNotNegative(method, k, v.toDouble()) }) {
            return null
        }
        return resources.resource
    }

    private fun isParameters(method: String, params: Map<String, Any>): Boolean {
        // Exactly 20 parameters pass and 21 fail, before any key is looked at.
        if (params.size > MAX_PARAMETERS) {
            Logger.error("In the $method method: more than $MAX_PARAMETERS parameters")
            return false
        }
        // Each key is checked first, so a bad key's value is never examined; strings are
        // length-checked, numbers and booleans pass, and anything else, such as a list or a map,
        // is rejected.
        return params.all { (k, v) ->
            isName(method, "parameter key", k) && when (v) {
                is String -> isString(method, k, v)
                is Number, is Boolean -> true
                else -> false.also { Logger.error("In the $method method: the value of $k is not a string, number or boolean") }
            }
        }
    }

    fun isName(method: String, argument: String, value: String): Boolean {
        // Length counts UTF-16 chars, so 72 passes and 73 fails; a blank value fails whatever its
        // length.
        if (value.isBlank() || value.length > MAX_NAME_LENGTH) {
            Logger.error("In the $method method: $argument must be 1 to $MAX_NAME_LENGTH characters long")
            return false
        }
        return true
    }

    fun isString(method: String, argument: String, value: String): Boolean {
        // There is no lower bound, so an empty string passes.
        if (value.length > MAX_STRING_VALUE_LENGTH) {
            Logger.error("In the $method method: $argument is longer than $MAX_STRING_VALUE_LENGTH characters")
            return false
        }
        return true
    }

    private fun isNotNegative(method: String, argument: String, value: Double): Boolean {
        // Zero passes; NaN is tested on its own because NaN < 0 is false.
        if (value < 0 || value.isNaN()) {
            Logger.error("In the $method method: $argument must not be negative")
            return false
        }
        return true
    }
}
