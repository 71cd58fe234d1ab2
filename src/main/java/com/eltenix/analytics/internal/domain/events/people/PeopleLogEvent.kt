/*
 * Builds a log event with code "pl" that records a level, a session and a snapshot of people
 * parameters, either as JSON or as debug text. getJson writes each parameter in the JSON form that
 * matches its subtype, while toString prints each parameter's raw value. Equality and hashing use
 * the four constructor values and ignore the creation timestamp.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONArray
import org.json.JSONObject

internal class PeopleLogEvent(
    private val level: Int,
    private val sessionId: Long,
    private val parameters: Map<String, PeopleParameter>?,
    private val inProgress: List<String>?
) : Event {
    private val _code = "pl"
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
        // Unlike inProgress, a null map is written as an explicit JSON null and an empty map as an
        // empty object, so this key is always present.
        if (parameters == null) {
            json.accumulate("parameters", JSONObject.NULL)
        } else {
            val jsonObject = JSONObject()
            parameters.entries.forEach {
                // Each listed subtype writes its inner value, the gender one goes one level deeper
                // (value.value.value), the empty one writes JSON null, and a subtype not listed
                // adds no key.
                when (val value = it.value) {
                    is PeopleParameterString -> jsonObject.accumulate(it.key, value.value)
                    is PeopleParameterLong -> jsonObject.accumulate(it.key, value.value)
                    is PeopleParameterGender -> jsonObject.accumulate(it.key, value.value.value)
                    is PeopleParameterDouble -> jsonObject.accumulate(it.key, value.value)
                    is PeopleParameterBoolean -> jsonObject.accumulate(it.key, value.value)
                    is PeopleParameterEmpty -> jsonObject.accumulate(it.key, JSONObject.NULL)
                }
            }
            json.accumulate("parameters", jsonObject)
        }
        // Left out when null or empty; otherwise a JSON array of its strings in list order.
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
        sb.append("\t ").append("timestamp").append(": ").append(_timestamp).append("\n")
            .append("\t ").append("level").append(": ").append(level).append("\n")
            .append("\t ").append("sessionId").append(": ").append(sessionId).append("\n")
        if (!parameters.isNullOrEmpty()) {
            sb.append("\t ").append("parameters").append(": ").append("\n")
            // Entries are joined with ",\n" and get no trailing newline, so the inProgress block
            // starts with its own newline; with empty parameters this leaves a blank line after
            // sessionId.
            sb.append(parameters.entries.map { "\t\tkey: ${it.key} value: ${it.value.getRawValue()}" }
                .joinToString(",\n"))
        }
        if (!inProgress.isNullOrEmpty()) {
            sb.append("\n\t ").append("inProgress").append(": ")
                .append(inProgress.toString()).append("\n")
        }
        return sb.toString()
    }

    override fun hashCode(): Int {
        // For an Int, level.hashCode() equals level, so this follows the same pattern as the other
        // events; a null map or list adds 0.
        var result = level.hashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + (parameters?.hashCode() ?: 0)
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is PeopleLogEvent)
            return false
        if (level != other.level)
            return false
        if (sessionId != other.sessionId)
            return false
        if (parameters != other.parameters)
            return false
        if (inProgress != other.inProgress)
            return false
        return true
    }
}
