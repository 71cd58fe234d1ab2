package com.eltenix.analytics.internal.domain.events

import org.json.JSONObject

/**
 * The amounts of each resource accrued from one source.
 */
internal data class ResourceSource(val resources: Map<String, Long?>)

internal object ResourcesJson {
    fun toJson(source: ResourceSource): JSONObject = JSONObject().apply {
        source.resources.forEach { (name, amount) -> accumulate(name, amount ?: JSONObject.NULL) }
    }
}
