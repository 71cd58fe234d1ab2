/*
 * Push events turned into JSON for sending. Each class fills the shared head from pushJson, then
 * adds its own fields and renders a string. accumulate writes every non-null field, while putOpt
 * drops a null value, so a missing session id, action or payload leaves its key out.
 */
package com.eltenix.analytics.internal.domain.events.push

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONObject

/**
 * The fields every push event starts with; a session id only while the session is valid.
 */
private fun pushJson(code: String, time: Long, sessionId: Long?): JSONObject = JSONObject()
    .accumulate("code", code)
    .accumulate("timestamp", time)
    .putOpt("sessionId", sessionId)

internal data class PushTokenEvent(
    private val code: String,
    val timestamp: Long,
    val sessionId: Long?,
    val token: String,
    val enabled: Boolean
) : Event {
    override fun getCode() = code

    // Token events always carry the token and whether pushes are enabled.
    override fun getJson(): String = pushJson(code, timestamp, sessionId)
        .accumulate("token", token)
        .accumulate("enabled", enabled)
        .toString()
}

internal data class PushReceivedEvent(
    private val code: String,
    val time: Long,
    val sessionId: Long?,
    val id: Int,
    val payload: String?
) : Event {
    override fun getCode() = code

    /**
     * pushJson writes the time property under the key timestamp; a null payload gives no payload
     * key.
     */
    override fun getJson(): String = pushJson(code, time, sessionId)
        .accumulate("id", id)
        .putOpt("payload", payload)
        .toString()
}

internal data class PushOpenedEvent(
    private val code: String,
    val time: Long,
    val sessionId: Long?,
    val id: Int,
    val action: String?,
    val payload: String?
) : Event {
    override fun getCode() = code

    override fun getJson(): String = pushJson(code, time, sessionId)
        .accumulate("id", id)
        .putOpt("action", action)
        .putOpt("payload", payload)
        .toString()
}
