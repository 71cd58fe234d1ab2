package com.eltenix.analytics.internal.domain.events

import org.json.JSONObject

/**
 * The alive event sent while a session is active.
 */
internal data class FlashEvent(val sessionId: Long) : Event {
    val timestamp: Long = System.currentTimeMillis()

    override fun getCode() = "al"

    override fun getJson(): String = JSONObject()
        .accumulate("code", getCode())
        .accumulate("timestamp", timestamp)
        .accumulate("sessionId", sessionId)
        .toString()
}
