/*
 * Models a currency accrual analytics event with code "ca". It renders the event as a JSON string
 * and as an indented text dump. The creation time is captured once, when the instance is built.
 * Equality and hashing cover only level, the two source maps and sessionId, so two events created
 * at different moments with the same data compare equal.
 */
package com.eltenix.analytics.internal.domain.events.currencyAccrual

import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.domain.events.ResourceSource
import com.eltenix.analytics.internal.domain.events.ResourcesJson
import org.json.JSONObject

internal class CurrencyAccrualEvent(
    private val level: Int,
    private val bought: Map<String, ResourceSource>?,
    private val earned: Map<String, ResourceSource>?,
    private val sessionId: Long
) : Event {
    override fun getCode(): String = "ca"

    /**
     * Set once from the wall clock when the instance is created. It appears in the JSON and the
     * text dump but not in equals or hashCode.
     */
    private var timestamp = System.currentTimeMillis()

    /**
     * Writes each source key, then a "resources:" header, then one line per resource with its
     * amount, so a source holding two resources yields four lines.
     */
    private fun StringBuffer.appendSources(map: Map<String, ResourceSource>) {
        map.forEach { (key, resourceSource) ->
            append("\t\tsource: ")
                .append(key)
                .append(" \n\t\tresources:")
                .append("\n")
            resourceSource.resources.forEach { (k, v) ->
                append("\t\t\tresource: ")
                    .append(k)
                    .append(" amount: ")
                    .append(v)
                    .append(" \n")
            }
        }
    }

    /**
     * accumulate stores a plain value when the key is new. bought and earned become nested objects
     * keyed by source name, and each is left out entirely when its map is null or empty, so an
     * absent key means there was no input for it.
     */
    override fun getJson(): String = JSONObject().apply {
        accumulate("code", getCode())
        accumulate("timestamp", timestamp)
        accumulate("level", level)
        if (bought != null && bought.isNotEmpty()) {
            val boughtJson = JSONObject()
            bought.forEach {
                boughtJson.accumulate(it.key, ResourcesJson.toJson(it.value))
            }
            accumulate("bought", boughtJson)
        }
        if (earned != null && earned.isNotEmpty()) {
            val earnedJson = JSONObject()
            earned.forEach {
                earnedJson.accumulate(it.key, ResourcesJson.toJson(it.value))
            }
            accumulate("earned", earnedJson)
        }
        accumulate("sessionId", sessionId)
    }.toString()


    /**
     * sessionId is written before the maps here, unlike in the JSON. A null or empty map produces
     * no header line at all.
     */
    override fun toString(): String = StringBuffer().apply {
        appendLine("\n\t code: ${getCode()}")
        appendLine("\t timestamp: $timestamp")
        appendLine("\t level: $level")
        appendLine("\t sessionId: $sessionId")

        if (bought != null && bought.isNotEmpty()) {
            appendLine("\t bought: ")
            appendSources(bought)
        }
        if (earned != null && earned.isNotEmpty()) {
            appendLine("\t earned: ")
            appendSources(earned)
        }
    }.toString()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CurrencyAccrualEvent) return false
        if (level != other.level) return false
        if (bought != other.bought) return false
        if (earned != other.earned) return false
        if (sessionId != other.sessionId) return false
        return true
    }

    /**
     * Skips timestamp, just as equals does, so equal events hash alike. A null map contributes 0.
     */
    override fun hashCode(): Int {
        var result = level
        result = 31 * result + (bought?.hashCode() ?: 0)
        result = 31 * result + (earned?.hashCode() ?: 0)
        result = 31 * result + sessionId.hashCode()
        return result
    }
}
