/*
 * Turns the bodies of the server's answers into the backend model types, one method per kind of
 * answer. Optional fields fall back through the opt* getters to 0, -1, null or the ConfigEntry
 * defaults, while the ids and keys the models cannot do without are read with get* and throw
 * JSONException when absent. getQuery uses parseParameters for each experiment's parameters.
 */
package com.eltenix.analytics.internal.backend.repository.json

import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.backend.repository.AbTestsData
import com.eltenix.analytics.internal.backend.repository.BackendData
import com.eltenix.analytics.internal.backend.repository.BackendParameter
import com.eltenix.analytics.internal.backend.repository.BackendQuery
import com.eltenix.analytics.internal.backend.repository.BackendResult
import com.eltenix.analytics.internal.backend.repository.BackendSource
import com.eltenix.analytics.internal.backend.repository.BackendUserDataRetry
import com.eltenix.analytics.internal.backend.repository.EmptyResult
import com.eltenix.analytics.internal.backend.repository.ExperimentsResult
import com.eltenix.analytics.internal.backend.repository.InvolvedExperiment
import com.eltenix.analytics.internal.backend.repository.SkippedResult
import com.eltenix.analytics.internal.backend.repository.SummaryBackendData
import com.eltenix.analytics.internal.backend.repository.UserData
import com.eltenix.analytics.internal.backend.repository.UserIdentifications
import com.eltenix.analytics.internal.backend.repository.UserProperties
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentRecord
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the server's JSON answers.
 */
class JsonParser : BackendSource {

    /**
     * The A/B answer: the project's version, the user's country and the experiments.
     */
    override fun getQuery(name: String): BackendQuery {
        val json = JSONObject(name)
        return AbTestsData().apply {
            version = json.optLong("version")
            // An absent or empty country becomes null rather than an empty string.
            state = UserProperties(json.optString("country").ifEmpty { null })
            // A missing experiments array gives an empty list of experiments.
            val experiments = json.optJSONArray("experiments") ?: JSONArray()
            abTests = List(experiments.length()) { i ->
                val e = experiments.getJSONObject(i)
                // Only id is required; projectId and updateDate default to -1, the other dates to
                // 0 and isTesting to false. The conditions array is handed to parseConditions as
                // its JSON text, "[]" when absent.
                ExperimentRecord(
                    projectId = e.optLong("projectId", -1),
                    experimentId = e.getLong("id"),
                    creationDate = e.optLong("creationDate"),
                    updateDate = e.optLong("updateDate", -1),
                    completionDate = e.optLong("completionDate"),
                    isTesting = e.optBoolean("isTesting"),
                    parameters = parseParameters(e.optJSONArray("parameters") ?: JSONArray()),
                    conditions = ExperimentRecord.parseConditions((e.optJSONArray("conditions") ?: JSONArray()).toString())
                )
            }
        }
    }

    /**
     * The offer answer: the experiments and groups the server put the user in, or
     * {"skipped": true} when the offer is to be asked for again.
     */
    override fun getResult(json: String): BackendResult {
        val answer = JSONObject(json)
        // skipped is checked first, so {"skipped": true, "experiments": [...]} still gives
        // SkippedResult and the experiments are ignored.
        if (answer.optBoolean("skipped")) return SkippedResult
        // A missing array gives EmptyResult, while an empty array [] gives an ExperimentsResult
        // with no experiments.
        val experiments = answer.optJSONArray("experiments") ?: return EmptyResult
        return ExperimentsResult().apply {
            // Each entry needs both id and group, or getLong/getString throws.
            this.experiments = List(experiments.length()) { i ->
                experiments.getJSONObject(i).let { InvolvedExperiment(it.getLong("id"), it.getString("group")) }
            }
        }
    }

    override fun getBackendData(json: String): BackendData {
        val data = JSONObject(json)
        // retryAfter wins: when present, no other field is read.
        if (data.has("retryAfter")) return BackendUserDataRetry(data.getLong("retryAfter"))
        // The ids are null when absent or JSON null; an empty appVersion becomes null.
        return SummaryBackendData(
            UserIdentifications(
                data.optLongOrNull("eltenixId"),
                data.optLongOrNull("crossPlatformEltenixId"),
                data.optLongOrNull("eltenixIdTimestamp")
            ),
            UserData(data.optString("appVersion").ifEmpty { null })
        )
    }

    override fun getConfig(data: String): ConfigEntry {
        val json = JSONObject(data)
        // A default ConfigEntry supplies each fallback, so a field missing from the answer keeps
        // the value ConfigEntry itself declares.
        val defaults = ConfigEntry()
        // Each code maps to its array of keys; a value that is not an array, such as null, gives
        // an empty list. Example: {"lu": ["resources"], "sc": null} gives lu to [resources] and sc
        // to [], which excludes all of sc.
        val exclusions = json.optJSONObject("exclusions") ?: JSONObject()
        return ConfigEntry(
            exclusions = exclusions.keys().asSequence().associateWith { code ->
                exclusions.optJSONArray(code)?.let { keys -> List(keys.length()) { keys.getString(it) } } ?: emptyList()
            },
            requestTimerMillis = json.optLong("requestTimerMillis", defaults.requestTimerMillis),
            aliveTimerMillis = json.optLong("aliveTimerMillis", defaults.aliveTimerMillis),
            currencyTimerMillis = json.optLong("currencyTimerMillis", defaults.currencyTimerMillis),
            eventsCountToSend = json.optInt("eventsCountToSend", defaults.eventsCountToSend),
            sessionTimeoutMillis = json.optLong("sessionTimeoutMillis", defaults.sessionTimeoutMillis),
            trackingAvailable = json.optBoolean("trackingAvailable", defaults.trackingAvailable),
            historyMark = json.optLong("historyMark", defaults.historyMark),
            removeInactiveUsersData = json.optBoolean("removeInactiveUsersData", defaults.removeInactiveUsersData)
        )
    }

    /**
     * Each entry is {"key": ..., "values": {group: value, ...}}.
     */
    fun parseParameters(array: JSONArray): List<BackendParameter> = List(array.length()) { i ->
        val parameter = array.getJSONObject(i)
        // Without values the map is empty; each value keeps the type org.json parsed it as, such
        // as Integer, String or JSONObject. The key is required.
        val values = parameter.optJSONObject("values") ?: JSONObject()
        BackendParameter(parameter.getString("key"), values.keys().asSequence().associateWith { values.get(it) })
    }

    /**
     * isNull is true both for an absent key and for JSON null, so both give null; any other value
     * goes through optLong, so {"eltenixId": "x"} gives 0, not null.
     */
    private fun JSONObject.optLongOrNull(name: String): Long? = if (isNull(name)) null else optLong(name)
}
