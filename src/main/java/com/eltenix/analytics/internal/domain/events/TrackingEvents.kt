/*
 * Models the tracked events that carry a session id and a level, and writes each as its JSON form.
 * LevelEvent.getJson writes code, timestamp, sessionId and level, then calls fill, where each
 * subclass adds its own fields. The subclasses are data classes whose constructors hold only their
 * own values; the timestamp lives in LevelEvent's body.
 */
package com.eltenix.analytics.internal.domain.events

import org.json.JSONArray
import org.json.JSONObject

/**
 * The tracked events that carry a session id and the user's level; each sets its own fields on
 * the common ones. The timestamp is taken when the event is built.
 */
internal abstract class LevelEvent(private val code: String) : Event {
    abstract val sessionId: Long
    abstract val level: Int
    /**
     * Not a constructor property, so equals, hashCode and copy ignore it; copy() builds a new
     * event with a fresh timestamp.
     */
    val timestamp: Long = System.currentTimeMillis()

    override fun getCode() = code

    /**
     * fill runs last, so a subclass that puts one of the common keys replaces its value.
     */
    override fun getJson(): String = JSONObject()
        .accumulate("code", code)
        .accumulate("timestamp", timestamp)
        .accumulate("sessionId", sessionId)
        .accumulate("level", level)
        .also { fill(it) }
        .toString()

    protected abstract fun fill(json: JSONObject)
}

/**
 * Keys are resource names and values their amounts: mapOf("gold" to 5) gives {"gold":5}.
 */
internal fun Map<String, Long>.toJson() = JSONObject(this)

internal data class AdImpressionEvent(
    override val sessionId: Long,
    override val level: Int,
    val network: String,
    val revenue: Double,
    val currency: String,
    val unit: String
) : LevelEvent("adrv") {
    override fun fill(json: JSONObject) {
        // org.json's put throws JSONException for a revenue that is NaN or infinite.
        json.put("network", network).put("revenue", revenue).put("currency", currency).put("unit", unit)
    }
}

internal data class VirtualCurrencyPaymentEvent(
    override val sessionId: Long,
    override val level: Int,
    val purchaseId: String,
    val purchaseType: String,
    val amount: Long,
    val resources: Map<String, Long>
) : LevelEvent("vp") {
    override fun fill(json: JSONObject) {
        json.put("purchaseId", purchaseId).put("purchaseType", purchaseType).put("amount", amount)
            .put("resources", resources.toJson())
    }
}

/**
 * A real-currency payment ("rp") or a subscription payment ("sbs").
 */
internal data class PaymentEvent(
    private val code: String,
    override val sessionId: Long,
    override val level: Int,
    val productId: String,
    val price: Double,
    val orderId: String,
    val signature: String
) : LevelEvent(code) {
    /**
     * The code from the constructor ("rp" or "sbs") is what LevelEvent writes and getCode returns.
     */
    override fun fill(json: JSONObject) {
        json.put("productId", productId).put("price", price).put("orderId", orderId).put("signature", signature)
    }
}

internal data class CurrentBalanceEvent(
    override val sessionId: Long,
    override val level: Int,
    val balance: Map<String, Long>
) : LevelEvent("cb") {
    override fun fill(json: JSONObject) {
        json.put("balance", balance.toJson())
    }
}

/**
 * A finished progression, with the difficulty and source given at its start.
 */
internal data class ProgressionEvent(
    override val sessionId: Long,
    override val level: Int,
    val name: String,
    val difficulty: Int?,
    val source: String?,
    val success: Boolean,
    val duration: Long,
    val spent: Map<String, Long>?,
    val earned: Map<String, Long>?
) : LevelEvent("pe") {
    override fun fill(json: JSONObject) {
        // putOpt leaves out a key whose value is null, so a missing difficulty, source, spent or
        // earned is absent from the JSON rather than written as null.
        json.put("name", name).putOpt("difficulty", difficulty).putOpt("source", source)
            .put("success", success).put("duration", duration)
            .putOpt("spent", spent?.toJson()).putOpt("earned", earned?.toJson())
    }
}

internal data class LevelUpEvent(
    override val sessionId: Long,
    override val level: Int,
    val resources: Map<String, Long>
) : LevelEvent("lu") {
    override fun fill(json: JSONObject) {
        json.put("resources", resources.toJson())
    }
}

internal data class SocialConnectEvent(
    override val sessionId: Long,
    override val level: Int,
    val network: String
) : LevelEvent("sc") {
    override fun fill(json: JSONObject) {
        json.put("network", network)
    }
}

internal data class SocialPostEvent(
    override val sessionId: Long,
    override val level: Int,
    val network: String,
    val reason: String
) : LevelEvent("sp") {
    override fun fill(json: JSONObject) {
        json.put("network", network).put("reason", reason)
    }
}

internal data class TutorialEvent(
    override val sessionId: Long,
    override val level: Int,
    val step: Int
) : LevelEvent("tr") {
    override fun fill(json: JSONObject) {
        json.put("step", step)
    }
}

internal data class SubscriptionHistoryEvent(
    override val sessionId: Long,
    override val level: Int,
    val productIds: List<String>
) : LevelEvent("sbsr") {
    override fun fill(json: JSONObject) {
        // JSONArray keeps the list's order, duplicates included.
        json.put("productIds", JSONArray(productIds))
    }
}
