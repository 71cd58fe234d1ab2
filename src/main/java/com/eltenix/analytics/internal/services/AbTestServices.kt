package com.eltenix.analytics.internal.services

import android.content.SharedPreferences
import com.eltenix.analytics.internal.backend.repository.AbTestsData
import com.eltenix.analytics.internal.backend.repository.BackendRepository
import com.eltenix.analytics.internal.backend.repository.BackendRequestArgs
import com.eltenix.analytics.internal.backend.repository.ExperimentsResult
import com.eltenix.analytics.internal.backend.repository.InvolvedExperiment
import com.eltenix.analytics.internal.backend.repository.SkippedResult
import com.eltenix.analytics.internal.backend.repository.UserData
import com.eltenix.analytics.internal.backend.repository.UserProperties
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.abTests.AbTestsProject
import com.eltenix.analytics.internal.domain.events.abTests.AudienceLocalData
import com.eltenix.analytics.internal.domain.events.abTests.Condition
import com.eltenix.analytics.internal.domain.events.abTests.ConditionsType
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentRecord
import com.eltenix.analytics.internal.domain.events.abTests.SuitableExperiments
import com.eltenix.analytics.internal.domain.events.people.PeopleLogEvent
import com.eltenix.analytics.internal.helpfultools.VersionUtils
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import com.eltenix.analytics.internal.storage.sqlite.SqliteStorage
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture

/**
 * Asks the server for the A/B config and for offers, off the incoming queue; the answers go to the
 * handlers the start registers.
 */
internal class AbTestConfigService(
    private val backend: BackendRepository,
    private val requestArgs: () -> BackendRequestArgs,
    private val suitable: SuitableExperimentsService
) {
    private val network = Executors.newSingleThreadExecutor { Thread(it, "eltenix-abtest").apply { isDaemon = true } }
    var onConfig: ((AbTestsData) -> Unit)? = null
    var onOffers: ((List<InvolvedExperiment>, SuitableExperiments) -> Unit)? = null
    var onOffersFailed: ((Exception) -> Unit)? = null
    var onOffersDeferred: (() -> Unit)? = null

    fun receiveABConfig() {
        val args = requestArgs()
        network.execute {
            try {
                onConfig?.invoke(backend.getQuery("{}", args) as AbTestsData)
            } catch (e: Exception) {
                Logger.error("[A/B-Test Module] The A/B config was not received", e)
            }
        }
    }

    /**
     * Sends the suitable experiments' ids; an empty answer means the server refused them, a
     * skipped one asks again a second later.
     */
    fun receiveAbBackendOffers() {
        val ids = suitable.getSuitableExperiments()
        val args = requestArgs()
        network.execute {
            try {
                val result = backend.getResult(JSONObject().put("experiments", JSONArray(ids)).toString(), args)
                if (result === SkippedResult) {
                    QueueManager.schedule(RETRY_MILLIS, 0) { onOffersDeferred?.invoke() }
                } else {
                    onOffers?.invoke((result as? ExperimentsResult)?.experiments ?: emptyList(), SuitableExperiments(ids.toMutableList()))
                }
            } catch (e: Exception) {
                QueueManager.runIncoming { onOffersFailed?.invoke(e) }
            }
        }
    }

    private companion object {
        const val RETRY_MILLIS = 1000L
    }
}

/**
 * The A/B project and its experiments in the store, and the experiments each user refused.
 */
internal class AbTestRemoteConfigService(
    private val storage: SqliteStorage,
    private val prefs: SharedPreferences,
    private val users: UserService
) {
    var onInactive: ((List<ExperimentRecord>) -> Unit)? = null

    val abTestsProjectVersion: Long?
        get() = project()?.version

    fun experiments(): List<ExperimentRecord> = storage.select({ ExperimentRecord() })

    fun getExperiment(id: Long): ExperimentRecord? = experiments().firstOrNull { it.experimentId == id }

    fun getUserProperties(): UserProperties? = project()?.userProperties

    fun deleteExpiredExperiments() {
        val now = System.currentTimeMillis()
        delete(experiments().filter { it.completionDate in 1 until now })
    }

    fun applyRemoteConfig(data: AbTestsData) {
        val project = project() ?: AbTestsProject()
        project.version = data.version
        project.userProperties = data.state
        storage.save(project)
    }

    /**
     * Stores the experiments, updating those stored already; the stored ones not among them are
     * handed to onInactive.
     */
    fun applyExperiments(records: List<ExperimentRecord>) {
        val stored = experiments()
        records.forEach { record ->
            record.idKey = stored.firstOrNull { it.experimentId == record.experimentId }?.idKey ?: -1
            storage.save(record)
        }
        onInactive?.invoke(stored.filter { old -> records.none { it.experimentId == old.experimentId } })
    }

    /**
     * Keeps the current user's refusals only for experiments still stored.
     */
    fun createExperimentState() {
        val ids = experiments().map { it.experimentId }
        setRefused(refused().filter { it in ids })
    }

    fun deleteInactiveExperimentsState(records: List<ExperimentRecord>) {
        delete(records)
        setRefused(refused() - records.map { it.experimentId }.toSet())
    }

    fun markAsRefused(ids: List<Long>) = setRefused(refused() + ids)

    fun refused(): List<Long> = JSONArray(prefs.getString(refusedKey(), "[]")).let { a -> List(a.length()) { a.getLong(it) } }

    private fun setRefused(ids: List<Long>) = prefs.edit().putString(refusedKey(), JSONArray(ids.distinct()).toString()).apply()

    private fun refusedKey() = "abRefused.${users.current.id}"

    private fun delete(records: List<ExperimentRecord>) = records.forEach {
        storage.delete(it, listOf(EventParam("_id", SqlValue.LongValue(it.idKey))))
    }

    private fun project(): AbTestsProject? = storage.select({ AbTestsProject() }).firstOrNull()
}

/**
 * The experiment the current user is in: cached once offered, stored per user once activated.
 */
internal class InvolvedExperimentsService(private val prefs: SharedPreferences, private val users: UserService) {
    var cacheExperimentMarker: ExperimentMarker? = null
        private set
    var isActiveExperimentStarted = false
        private set

    val isMarkedExperimentFound: Boolean
        get() = tryLoadExperimentMarker() != null

    fun cacheExperimentMarker(marker: ExperimentMarker?) {
        cacheExperimentMarker = marker
    }

    fun startActiveExperiment() {
        isActiveExperimentStarted = true
    }

    fun stopActiveExperiment() {
        isActiveExperimentStarted = false
    }

    fun activateExperimentMarker() {
        cacheExperimentMarker?.let { prefs.edit().putString(markerKey(users.current.id), "${it.idKey}:${it.group}").apply() }
    }

    fun tryLoadExperimentMarker(): ExperimentMarker? {
        if (cacheExperimentMarker == null) cacheExperimentMarker = storedMarker(users.current.id)
        return cacheExperimentMarker
    }

    fun clearExperimentMarker() {
        cacheExperimentMarker = null
        isActiveExperimentStarted = false
        prefs.edit().remove(markerKey(users.current.id)).apply()
    }

    fun isUserHasInvolvedGroup(user: User): Boolean = storedMarker(user.id) != null

    private fun storedMarker(userId: Long): ExperimentMarker? =
        prefs.getString(markerKey(userId), null)?.split(":", limit = 2)?.let { ExperimentMarker(it[0].toLong(), it[1]) }

    private fun markerKey(userId: Long) = "abMarker.$userId"
}

/**
 * Finds the experiments that suit the user: stored, not expired, refused or processed, with a
 * matching audience and with trigger conditions that the event meets (none, for no event).
 * Conditions with the code "audience" are the audience's; they are checked against the audience
 * data instead of an event.
 */
internal class SuitableExperimentsService(private val remote: AbTestRemoteConfigService) {
    private val suitable = mutableListOf<Long>()
    private val processed = mutableSetOf<Long>()
    private val audienceMatched = mutableSetOf<Long>()

    /**
     * The experiments waiting for an offer, less those the server refused.
     */
    fun getSuitableExperiments(): List<Long> = remote.refused().let { refused -> suitable.filter { it !in refused } }

    fun addSuitableExperiments(ids: List<Long>) {
        suitable.addAll(ids - suitable.toSet())
    }

    fun markAsProcessed(ids: List<Long>) {
        processed.addAll(ids)
        suitable.removeAll(ids)
    }

    fun clearTemporaryProcessedExperiments() = processed.clear()

    fun removeAudienceCheckMarks() = audienceMatched.clear()

    fun resetAudienceState() {
        audienceMatched.clear()
        suitable.clear()
    }

    fun updateActiveAudienceState(local: AudienceLocalData, people: PeopleLogEvent, userData: UserData?) {
        val peopleJson = JSONObject(people.getJson()).optJSONObject("parameters") ?: JSONObject()
        val audience = JSONObject()
            .put("displayDiagonal", local.displayDiagonal)
            .putOpt("country", local.country)
            .putOpt("language", local.language)
            .putOpt("source", local.source)
            .put("level", local.userLevel)
            .putOpt("appVersion", userData?.appVersion)
            .put("people", peopleJson)
        remote.experiments().filter { experiment ->
            experiment.conditions.filter { it.eventCode == AUDIENCE }.all { matches(it, audience) }
        }.forEach { audienceMatched.add(it.experimentId) }
    }

    fun searchSuitableExperiments(event: EventObject?): List<Long> {
        val now = System.currentTimeMillis()
        val refused = remote.refused()
        return remote.experiments().filter { experiment ->
            val id = experiment.experimentId
            val triggers = experiment.conditions.filter { it.eventCode != AUDIENCE }
            id in audienceMatched && id !in processed && id !in refused &&
                (experiment.completionDate <= 0 || experiment.completionDate > now) &&
                if (event == null) triggers.isEmpty() else triggers.any { it.eventCode == event.code } &&
                    triggers.filter { it.eventCode == event.code }.all { matches(it, event.json) }
        }.map { it.experimentId }
    }

    private companion object {
        const val AUDIENCE = "audience"

        /**
         * The value at the condition's search path compared with its comparison's value; the key
         * is the operator: eq, ne, gt, gte, lt or lte.
         */
        fun matches(condition: Condition, json: JSONObject): Boolean {
            var value: Any? = json
            condition.searchPath.forEach { key -> value = (value as? JSONObject)?.opt(key) }
            val actual = value?.takeIf { it != JSONObject.NULL }?.toString() ?: return false
            val expected = condition.comparison.value.toString()
            val order = when (condition.conditionsType) {
                ConditionsType.String -> actual.compareTo(expected)
                ConditionsType.Number -> actual.toDoubleOrNull()?.compareTo(expected.toDoubleOrNull() ?: return false)
                ConditionsType.Boolean -> if (actual.toBoolean() == expected.toBoolean()) 0 else 1
                ConditionsType.Version -> VersionUtils.compare(actual, expected)
            } ?: return false
            return when (condition.comparison.key) {
                "eq" -> order == 0
                "ne" -> order != 0
                "gt" -> order > 0
                "gte" -> order >= 0
                "lt" -> order < 0
                "lte" -> order <= 0
                else -> false
            }
        }
    }
}

/**
 * The remote config: the app's defaults with the parameters of the experiment group the user is
 * in over them.
 */
internal class UserConfigService(private val defaults: Map<String, Any>, private val remote: AbTestRemoteConfigService) {
    private val parameters = mutableMapOf<String, Any>()

    val userConfig: Map<String, Any>
        get() = defaults + parameters

    fun clearRemoteConfigParameters() = parameters.clear()

    /**
     * False when the experiment is not stored or one of its parameters has no value for the
     * group.
     */
    fun toRemoteConfigParameters(marker: ExperimentMarker): Boolean {
        val experiment = remote.getExperiment(marker.idKey) ?: return false
        val values = experiment.parameters.associate { it.key to (it.values[marker.group] ?: return false) }
        parameters.clear()
        parameters.putAll(values)
        return true
    }
}

/**
 * A one-shot timer of holdUpTime seconds whose block runs on the incoming queue; it is valid from
 * its launch until it fires or is stopped.
 */
internal class OneShotTask(val holdUpTime: Double) {
    private var future: ScheduledFuture<*>? = null

    @Volatile
    var isTimeoutValid = false
        private set

    fun launchTask(block: () -> Unit) {
        stopTask()
        isTimeoutValid = true
        future = QueueManager.schedule((holdUpTime * 1000).toLong(), 0) {
            isTimeoutValid = false
            block()
        }
    }

    fun stopTask() {
        future?.cancel(false)
        isTimeoutValid = false
    }
}

/**
 * configTask waits for the A/B config, activationTask for an offer and the app's apply.
 */
internal class TaskService(configWaitSeconds: Double, offerWaitSeconds: Double) {
    val configTask = OneShotTask(configWaitSeconds)
    val activationTask = OneShotTask(offerWaitSeconds)
}
