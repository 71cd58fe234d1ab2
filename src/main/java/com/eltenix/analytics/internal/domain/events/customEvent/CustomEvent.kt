/*
 * Represents a named custom analytics event and turns it into a JSON string or a tab-indented
 * debug text. The constructor fixes every field, including a timestamp read from the system clock.
 * getJson and toString only read those fields, so repeated calls give the same result. Equality
 * and hashing use the constructor values and leave out the timestamp.
 */
package com.eltenix.analytics.internal.domain.events.customEvent

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONArray
import org.json.JSONObject

internal class CustomEvent(
    private val level: Int,
    private val sessionId: Long,
    private val name: String,
    private val parameters: Map<String, Any>?,
    private val inProgress: List<String>?
) : Event {
    private val _code = "ce"
    /**
     * Taken once when the object is built, so the JSON reports creation time, not the time getJson
     * runs.
     */
    private val _timestamp = System.currentTimeMillis()

    override fun getCode(): String {
        return _code
    }

    override fun getJson(): String {
        val json = JSONObject()
        json.accumulate("code", _code)
        json.accumulate("timestamp", _timestamp)
        json.accumulate("level", level)
        json.accumulate("sessionId", sessionId)
        json.accumulate("name", name)
        // A null map and an empty map both leave out the "parameters" key; otherwise each entry
        // becomes one key of a nested object.
        if (!parameters.isNullOrEmpty()) {
            val jsonObject = JSONObject()
            parameters.entries.forEach {
                jsonObject.accumulate(it.key, it.value)
            }
            json.accumulate("parameters", jsonObject)
        }
        // Same rule for inProgress: absent when null or empty, otherwise a JSON array of its
        // strings in list order.
        if (!inProgress.isNullOrEmpty()) {
            val jsonArray = JSONArray()
            inProgress.forEach {
                jsonArray.put(it)
            }
            json.accumulate("inProgress", jsonArray)
        }
        return json.toString()
    }

    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("\n\t ").append("code").append(": ").append(_code).append("\n")
            .append("\t ").append("timestamp").append(": ").append(_timestamp).append("\n")
            .append("\t ").append("level").append(": ").append(level).append("\n")
            .append("\t ").append("sessionId").append(": ").append(sessionId).append("\n")
            .append("\t ").append("name").append(": ").append(name).append("\n")
        if (!parameters.isNullOrEmpty()) {
            sb.append("\t ").append("parameters").append(": ").append("\n")
            parameters.entries.forEach {
                // Entries with an empty key are skipped here, although getJson writes them.
                if (it.key.isNotEmpty()) {
                    sb.append("\t\t").append("parameter key: ").append(it.key)
                        .append(" value: ").append(it.value).append(" ").append("\n")
                }
            }
        }
        if (!inProgress.isNullOrEmpty()) {
            sb.append("\t ").append("inProgress").append(": ")
                .append(inProgress.toString()).append("\n")
        }
        return sb.toString()
    }

    /**
     * Combines the same fields that equals compares, so two events built at different moments with
     * equal arguments share a hash; a null map or list adds 0.
     */
    override fun hashCode(): Int {
        var result = level
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (parameters?.hashCode() ?: 0)
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is CustomEvent)
            return false
        if (level != other.level)
            return false
        if (sessionId != other.sessionId)
            return false
        if (name != other.name)
            return false
        if (parameters != other.parameters)
            return false
        if (inProgress != other.inProgress)
            return false
        return true
    }
}
