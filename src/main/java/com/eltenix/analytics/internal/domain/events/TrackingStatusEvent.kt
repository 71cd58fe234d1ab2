/*
 * Records whether tracking is allowed, tagged with the code "ts" and a creation timestamp, and
 * serializes to a three-key JSON string or an indented text dump.
 */
package com.eltenix.analytics.internal.domain.events

import org.json.JSONObject

class TrackingStatusEvent(
    val trackingAllowed: Boolean
) : Event {
    private val code = "ts"
    override fun getCode() = code
    val timestamp = System.currentTimeMillis()

    override fun getJson(): String = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("trackingAllowed", trackingAllowed)
    }.toString()

    override fun toString(): String = with(StringBuffer()) {
        append("\n\t code: ").append(code).append('\n')
        append("\t timestamp: ").append(timestamp).append('\n')
        append("\t trackingAllowed: ").append(trackingAllowed).append('\n')
        // Inside with, this calls StringBuffer.toString, so the built text is returned.
        toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TrackingStatusEvent) return false

        if (trackingAllowed != other.trackingAllowed) return false

        return true
    }

    /**
     * Matches equals, which ignores the timestamp: only the flag decides, giving 1 or 0.
     */
    override fun hashCode(): Int {
        return if (trackingAllowed) 1 else 0
    }
}
