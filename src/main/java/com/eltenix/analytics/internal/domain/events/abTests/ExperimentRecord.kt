/*
 * Stores one A/B experiment as a database row: scalar fields map to long and boolean columns,
 * while the parameter and condition lists are flattened to JSON strings. toList turns the object
 * into named column values. updateData merges incoming named values into that list and writes them
 * back onto the fields, re-parsing the two JSON strings. parseConditions rebuilds Condition
 * objects from such a string and drops any entry that lacks a required part. columns describes the
 * table, including the _id key that idKey maps to rowId.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.backend.repository.BackendParameter
import com.eltenix.analytics.internal.backend.repository.json.JsonParser
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.BooleanColumn
import com.eltenix.analytics.internal.storage.sqlite.Column
import com.eltenix.analytics.internal.storage.sqlite.LongColumn
import com.eltenix.analytics.internal.storage.sqlite.StringColumn
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.BooleanValue
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.LongValue
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.StringValue
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class ExperimentRecord(
    var rowId: Long = -1,
    var projectId: Long = -1,
    var experimentId: Long = -1,
    var creationDate: Long = 0,
    var updateDate: Long = -1,
    var completionDate: Long = 0,
    var isTesting: Boolean = false,
    var parameters: List<BackendParameter> = listOf(),
    var conditions: List<Condition> = listOf()
) : DbModel() {

    /**
     * Lets the storage layer read and assign the row key without it appearing among toList's
     * values.
     */
    override var idKey: Long get() = rowId; set(value) { rowId = value }

    override fun getModelColumnsTypes(): List<Column> = columns()

    /**
     * rowId is not included here. The row key goes through idKey instead.
     */
    override fun toList(): List<EventParam> = listOf(
        EventParam("projectId", LongValue(projectId)),
        EventParam("experimentId", LongValue(experimentId)),
        EventParam("creationDate", LongValue(creationDate)),
        EventParam("updateDate", LongValue(updateDate)),
        EventParam("completionDate", LongValue(completionDate)),
        EventParam("isTesting", BooleanValue(isTesting)),
        EventParam(
            "parameters", StringValue(
                with(JSONArray()) {
                    // A JSONException stops the loop and is logged, but the array built so far is
                    // still serialized, so the stored string can hold fewer parameters than the
                    // list.
                    try {
                        parameters.forEach {
                            // Each parameter becomes {"key": ..., "values": {...}}, with one JSON
                            // property for each entry of its values.
                            put(with(JSONObject()) {
                                accumulate("key", it.key)
                                accumulate("values", with(JSONObject()) {
                                    it.values.forEach { accumulate(it.key, it.value) }
                                    this
                                })
                                this
                            })
                        }
                    } catch (ex: JSONException) {
                        Logger.error(
                            "When trying to get json string from \n\t[getParameters] method\n" + "an Error has occurred:",
                            ex
                        )
                    }
                    toString()
                })
        ), EventParam(
            "conditions", StringValue(
                with(JSONArray()) {
                    try {
                        // Failures behave as above: conditions serialized before the exception are
                        // kept.
                        conditions.forEach { put(it.toJson()) }
                    } catch (ex: JSONException) {
                        Logger.error(
                            "When trying to get json string from \n\t[getConditions] method\n" + "an Error has occurred:",
                            ex
                        )
                    }
                    toString()
                })
        )
    )

    override fun updateData(eventParams: List<EventParam>) {
        // Starts from the current field values, so any name absent from eventParams keeps its
        // present value.
        val params = toList()

        // Incoming names that match none of the eight entries from toList, such as _id, are
        // ignored.
        for (eventParam in eventParams) {
            params
                .firstOrNull { e -> e.name == eventParam.name && e.value != eventParam.value }
                ?.apply { value = eventParam.value }
        }

        // Each value is cast to the SqlValue kind its column uses. An incoming value of another
        // kind, such as a StringValue for projectId, throws ClassCastException here.
        params.containsName("projectId")?.also { projectId = (it.value as LongValue).long }
        params.containsName("experimentId")?.also { experimentId = (it.value as LongValue).long }
        params.containsName("creationDate")?.also { creationDate = (it.value as LongValue).long }
        params.containsName("updateDate")?.also { updateDate = (it.value as LongValue).long }
        params.containsName("completionDate")?.also { completionDate = (it.value as LongValue).long }
        params.containsName("isTesting")?.also { isTesting = (it.value as BooleanValue).boolean }
        // A string that is not a valid JSON array makes the JSONArray constructor throw
        // JSONException, and nothing here catches it; the same holds for conditions inside
        // parseConditions.
        params.containsName("parameters")?.also {
            parameters = JsonParser().parseParameters(JSONArray((it.value as StringValue).string))
        }
        params.containsName("conditions")?.also { conditions = parseConditions((it.value as StringValue).string) }
    }

    companion object {
        fun parseConditions(value: String): List<Condition> {
            // This runs before the try block, so malformed input reaches the caller as an
            // exception instead of yielding an empty list.
            val params = JSONArray(value)
            val conditions = ArrayList<Condition>()
            // Any exception inside the loop, such as an element that is not a JSON object, is
            // logged and ends parsing; the conditions collected up to that point are still
            // returned.
            try {
                for (i in 0 until params.length()) {
                    val searchPath = ArrayList<String>()
                    val jsonObject = params.get(i) as JSONObject
                    val code = if (!jsonObject.isNull("code")) jsonObject.getString("code") else null
                    if (!jsonObject.isNull("searchPath")) {
                        val pathArray = jsonObject.getJSONArray("searchPath")
                        for (index in 0 until pathArray.length()) {
                            // Non-string path entries are dropped: ["a", 1, "b"] becomes ["a",
                            // "b"].
                            if (pathArray.get(index) is String) {
                                searchPath.add(pathArray.get(index) as String)
                            }
                        }
                    }
                    val conditionsType = if (!jsonObject.isNull("conditionsType")) {
                        val conditionsTypeStr = jsonObject.getString("conditionsType")
                        // Matched case-insensitively against each ConditionsType key. An
                        // unrecognised name gives null, which later causes the condition to be
                        // skipped.
                        ConditionsType.values().firstOrNull { it.key.equals(conditionsTypeStr, ignoreCase = true) }
                    } else {
                        null
                    }
                    var comparison: Comparison? = null
                    if (!jsonObject.isNull("comparison")) {
                        val conditionJson = jsonObject.getJSONObject("comparison")
                        // Both key and value must be present and non-null; otherwise comparison
                        // stays null.
                        if (!conditionJson.isNull("key") && !conditionJson.isNull("value")) {
                            comparison = Comparison(conditionJson.getString("key"), conditionJson.getString("value"))
                        }
                    }
                    // Incomplete conditions are skipped
                    if (code != null && comparison != null && conditionsType != null && searchPath.isNotEmpty()) {
                        conditions.add(Condition(code, searchPath, conditionsType, comparison))
                    }
                }
            } catch (e: Exception) {
                Logger.error("parseConditionsParam ", e)
            }
            return conditions
        }

        /**
         * The list starts with _id and then follows the same order as toList, so the eight value
         * columns pair with toList's eight entries.
         */
        fun columns(): List<Column> = listOf(
            Column("_id", LongColumn),
            Column("projectId", LongColumn),
            Column("experimentId", LongColumn),
            Column("creationDate", LongColumn),
            Column("updateDate", LongColumn),
            Column("completionDate", LongColumn),
            Column("isTesting", BooleanColumn),
            Column("parameters", StringColumn),
            Column("conditions", StringColumn)
        )
    }
}
