/*
 * Records whether a session was flagged as cheating at a given level, as an event with code "ch".
 * The JSON holds code, creation timestamp, sessionId, level and cheater, in that order, and
 * equality ignores the timestamp.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONObject

internal class CheatEvent(private val sessionId: Long, private val level: Int, private val cheater: Boolean) : Event {
    private val _code = "ch"
    /**
     * Fixed at construction, so later getJson calls repeat the same value.
     */
    private val _timestamp = System.currentTimeMillis()

    override fun getCode(): String {
        return _code
    }

    override fun getJson(): String {
        val json = JSONObject()
            .accumulate("code", _code)
            .accumulate("timestamp", _timestamp)
            .accumulate("sessionId", sessionId)
            .accumulate("level", level)
            .accumulate("cheater", cheater)
        return json.toString()
    }

    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("\n\t ").append("code").append(": ").append(_code).append("\n")
            .append("\t ").append("timestamp").append(": ").append(_timestamp).append("\n")
            .append("\t ").append("sessionId").append(": ").append(sessionId).append("\n")
            .append("\t ").append("level").append(": ").append(level).append("\n")
            .append("\t ").append("cheater").append(": ").append(cheater).append("\n")
        return sb.toString()
    }

    /**
     * Two checks made at different times compare equal when session, level and flag match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CheatEvent) return false
        if (sessionId != other.sessionId) return false
        if (level != other.level) return false
        if (cheater != other.cheater) return false
        return true
    }

    /**
     * Example: sessionId 0, level 2 and cheater true give 0*31+2 = 2, then 2*31+1 = 63; with
     * cheater false the result is 62.
     */
    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + level
        result = 31 * result + (if (cheater) 1 else 0)
        return result
    }
}
