/*
 * Records whether the user is a tester, with session and level, and renders this as JSON or
 * readable text.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONObject

data class TesterStatusEvent(
    val sessionId: Long,
    val level: Int,
    val tester: Boolean,
): Event {


    override fun getCode() = "tstr"

    /**
     * Set once at construction; as a body property it is left out of equals, hashCode and copy, so
     * copy() gets a fresh time.
     */
    val timestamp: Long = System.currentTimeMillis()

    /**
     * Produces one flat JSON object with the event code and all fields.
     */
    override fun getJson(): String {
            val obj = JSONObject()
            obj.accumulate("code", getCode())
            obj.accumulate("timestamp", this.timestamp)
            obj.accumulate("sessionId", this.sessionId)
            obj.accumulate("level", this.level)
            obj.accumulate("tester", this.tester)
            return obj.toString()
        }

    /**
     * Readable multi-line form, one tab-indented field per line, including the timestamp.
     */
    override fun toString(): String {
        val buffer = StringBuffer()
        buffer.append("\n\t code: ").append(getCode()).append('\n')
        buffer.append("\t timestamp: ").append(timestamp).append('\n')
        buffer.append("\t sessionId: ").append(sessionId).append('\n')
        buffer.append("\t level: ").append(level).append('\n')
        buffer.append("\t tester: $tester\n")
        return buffer.toString()
    }
}
