/*
 * Describes an event condition and turns it into JSON with code, searchPath as an array,
 * conditionsType and a nested comparison object.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import org.json.JSONArray
import org.json.JSONObject

internal data class Condition(
    var eventCode: String = "",
    val searchPath: MutableList<String> = mutableListOf(),
    var conditionsType: ConditionsType,
    var comparison: Comparison,
    var isChecked: Boolean = false,
) {
    fun toJson(): JSONObject {
        val jo = JSONObject()
            .accumulate("code", eventCode)
        val arr = JSONArray()
        // Copies searchPath in list order, and an empty list gives an empty array.
        searchPath.forEach { arr.put(it) }
        // isChecked is not written to the JSON.
        jo.accumulate("searchPath", arr)
            .accumulate("conditionsType", conditionsType)
            .accumulate("comparison", JSONObject()
                .accumulate("key", comparison.key)
                .accumulate("value", comparison.value)
            )
        return jo
    }
}
