package com.eltenix.analytics

import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.core.CoreSettings
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.events.people.PeopleParameter
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterBoolean
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterDouble
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterLong
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterString
import com.eltenix.analytics.internal.modues.analytics.SetTrackingAvailabilityTask
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.standin.AnalyticsServerStandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PeopleTest {
    private fun start() = startLibrary(AnalyticsServerStandIn().start().apply {
        config = JSONObject("""{"exclusions": {"pl": ["secret"]}}""")
    })

    private fun send() {
        Core.analyticsProxy.sendBufferedEvents()
        drain()
    }

    @Test
    fun profileChangesReachTheServerAndSurviveARestart() {
        val server = start()
        val people = Core.peopleController
        people.setProperty("NAME", PeopleParameterString("Ann"))
        // Only name, score, coins and tester are expected in the sent parameters: "age" with a
        // string value, the excluded "secret", the empty key and the 256-character bio are all
        // left out, and "NAME" arrives lowercased as "name".
        people.setProperty("age", PeopleParameterString("old"))
        people.setProperty("secret", PeopleParameterLong(1))
        people.setProperty("", PeopleParameterLong(1))
        people.setProperty("bio", PeopleParameterString("z".repeat(256)))
        // Set to 10 and then incremented by 5, so both the read and the sent value are 15.
        people.setPeopleValue("setPeopleValue", "score", PeopleParameterLong(10))
        people.incrementValue("score", PeopleParameterLong(5))
        people.incrementValue("coins", PeopleParameterDouble(1.5))
        people.setProperty("tester", PeopleParameterBoolean(true))
        // Unset after its increment, so the read gives null and the sent parameters keep the key
        // with a JSON null rather than dropping it.
        people.unset(listOf("coins"))
        val read = mutableListOf<PeopleParameter?>()
        people.getPeopleValue("get", "score") { read.add(it) }
        people.getPeopleValue("get", "coins") { read.add(it) }
        Core.analyticsProxy.sendBufferedEvents()
        drain()

        assertEquals(listOf(PeopleParameterLong(15), null), read)
        assertEquals(listOf("tstr", "pl"), server.events.map { it.getString("code") })
        val parameters = server.events.last().getJSONObject("parameters")
        assertEquals(setOf("name", "score", "coins", "tester"), parameters.keys().asSequence().toSet())
        assertEquals(15, parameters.getInt("score"))
        assertTrue(parameters.isNull("coins"))

        // A second ServicesFactory on the same application reads the stored profile, so the name
        // set above must have been persisted under the lowercased key.
        val restarted = ServicesFactory(libraryApplication, CoreSettings("test-key", server.baseUrl), { 0 }, { 20 })
        assertEquals(PeopleParameterString("Ann"), restarted.peopleService.getParameters(true)!!["name"])

        people.clearUser()
        Core.analyticsProxy.sendBufferedEvents()
        drain()
        assertTrue(server.events.last().isNull("parameters"))
        // Starts non-null, so the assertion shows that the callback ran and passed null.
        var cleared: PeopleParameter? = PeopleParameterLong(0)
        people.getPeopleValue("get", "name") { cleared = it }
        drain()
        assertNull(cleared)
    }

    @Test
    fun changesAfterAClearGoWithTheNextSend() {
        val server = start()
        // A clear and a change buffered together go out over two sends: first a pl event with null
        // parameters, then one that holds the new name.
        Core.peopleController.clearUser()
        Core.peopleController.setProperty("name", PeopleParameterString("Bob"))
        send()
        send()
        val logs = server.events.filter { it.getString("code") == "pl" }
        assertTrue(logs[0].isNull("parameters"))
        assertEquals("Bob", logs[1].getJSONObject("parameters").getString("name"))
    }

    @Test
    fun theCheaterEventIsDroppedWhileTrackingIsOff() {
        val server = start()
        QueueManager.runIncoming(SetTrackingAvailabilityTask(Core.analyticsProxy, false))
        drain()
        // Set while tracking is off, so it never reaches the server, even after tracking is turned
        // back on; only the two ts events arrive.
        Core.peopleController.setProperty("cheater", PeopleParameterBoolean(true))
        send()
        QueueManager.runIncoming(SetTrackingAvailabilityTask(Core.analyticsProxy, true))
        send()
        assertEquals(listOf("ts", "ts"), server.events.map { it.getString("code") })
    }
}
