/*
 * Checks how SuitableExperimentsService picks experiment ids from stored experiments, the current
 * audience and an optional triggering event. Experiments are saved through an
 * AbTestRemoteConfigService backed by a SQLite file and shared preferences. audience() then sets
 * the audience state from fixed local data, a people event with plan "pro" and a given app
 * version. Each search is read against that state, and later steps check that processed and
 * refused experiments drop out and that a lower version fails once the audience is checked again.
 */
package com.eltenix.analytics.internal.services

import android.content.Context
import com.eltenix.analytics.internal.backend.repository.UserData
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.events.abTests.AudienceLocalData
import com.eltenix.analytics.internal.domain.events.abTests.Comparison
import com.eltenix.analytics.internal.domain.events.abTests.Condition
import com.eltenix.analytics.internal.domain.events.abTests.ConditionsType
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentRecord
import com.eltenix.analytics.internal.domain.events.people.PeopleLogEvent
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterString
import com.eltenix.analytics.internal.storage.sqlite.SqliteStorage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SuitableExperimentsServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("test", Context.MODE_PRIVATE)
    private val remote = AbTestRemoteConfigService(SqliteStorage(context, "test.db"), prefs, UserService(prefs))
    private val suitable = SuitableExperimentsService(remote)

    /**
     * Splits the path on dots, so "people.plan" becomes ["people", "plan"]; the code "ce" matches
     * the EventObject code that score() builds.
     */
    private fun condition(code: String, path: String, type: ConditionsType, op: String, value: String) =
        Condition(code, path.split(".").toMutableList(), type, Comparison(op, value))

    private fun audience(appVersion: String) = suitable.updateActiveAudienceState(
        AudienceLocalData(5.5, "US", "en", null, 3),
        PeopleLogEvent(3, 1, mapOf("plan" to PeopleParameterString("pro")), null),
        UserData(appVersion)
    )

    @Test
    fun audienceAndTriggerConditionsDecide() {
        val versioned = condition("audience", "appVersion", ConditionsType.Version, "gte", "1.2")
        val pro = condition("audience", "people.plan", ConditionsType.String, "eq", "pro")
        remote.applyExperiments(listOf(
            ExperimentRecord(experimentId = 1, conditions = listOf(versioned)),
            ExperimentRecord(experimentId = 2, conditions = listOf(pro, condition("ce", "parameters.score", ConditionsType.Number, "gt", "5"))),
            ExperimentRecord(experimentId = 3, conditions = listOf(condition("audience", "level", ConditionsType.Number, "lt", "3"))),
            ExperimentRecord(experimentId = 4, completionDate = 1)
        ))
        // As versions, "1.10" is at least "1.2" because the second parts compare as 10 against 2;
        // the later "1.1" is below it.
        audience("1.10")
        val score = { value: Int -> EventObject("ce", JSONObject().put("parameters", JSONObject().put("score", value))) }
        // Without an event only experiment 1 is found; experiments 3 and 4, one with a level lt 3
        // condition and one with a completion date, are not expected in any result.
        assertEquals(listOf(1L), suitable.searchSuitableExperiments(null))
        // With a ce event scoring 7 only experiment 2 is expected; a score of 5 fails because gt
        // is strict, and an event with another code matches nothing.
        assertEquals(listOf(2L), suitable.searchSuitableExperiments(score(7)))
        assertEquals(emptyList<Long>(), suitable.searchSuitableExperiments(score(5)))
        assertEquals(emptyList<Long>(), suitable.searchSuitableExperiments(EventObject("lu", JSONObject())))

        // Once 1 is marked processed it is no longer found; after the temporary marks are cleared,
        // refusing 2 keeps it out even for a score of 7.
        suitable.markAsProcessed(listOf(1))
        assertEquals(emptyList<Long>(), suitable.searchSuitableExperiments(null))
        suitable.clearTemporaryProcessedExperiments()
        remote.markAsRefused(listOf(2))
        assertEquals(emptyList<Long>(), suitable.searchSuitableExperiments(score(7)))

        // Audience marks are removed before the audience is set again with version 1.1, which no
        // longer meets gte 1.2, so nothing is found.
        suitable.removeAudienceCheckMarks()
        audience("1.1")
        assertEquals(emptyList<Long>(), suitable.searchSuitableExperiments(null))
    }
}
