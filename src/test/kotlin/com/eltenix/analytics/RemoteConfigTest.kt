package com.eltenix.analytics

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.external.analytics.DTDCustomEventParameters
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.core.CoreSettings
import com.eltenix.analytics.internal.modues.analytics.CustomEventAction
import com.eltenix.analytics.internal.modues.analytics.SetUserIdTask
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.standin.AnalyticsServerStandIn
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    // The library starts once in a JVM, with this listener; each test begins with its own user.
    private companion object {
        val calls = CopyOnWriteArrayList<String>()
        var version = 1L
        /**
         * Each callback appends a plain string such as "prepare" or "changed Success", which
         * waitFor and the assertions match exactly.
         */
        val listener = object : DTDRemoteConfigListener {
            override fun onReceived(result: DTDRemoteConfigReceiveResult) {
                calls.add("received $result")
            }

            override fun onPrepareToChange() {
                calls.add("prepare")
            }

            override fun onChanged(result: DTDRemoteConfigChangeResult, ex: Exception?) {
                calls.add("changed $result")
            }
        }
    }

    /**
     * Groups A and B both set color to red, so the outcome does not depend on the group the user
     * lands in. The single condition matches a ce event whose name equals eventName.
     */
    private fun experiment(id: Int, eventName: String) = JSONObject(
        """{"id": $id, "parameters": [{"key": "color", "values": {"A": "red", "B": "red"}}],
           "conditions": [{"code": "ce", "searchPath": ["name"], "conditionsType": "string",
                           "comparison": {"key": "eq", "value": "$eventName"}}]}"""
    )

    private fun track(name: String) = QueueManager.runIncoming(CustomEventAction(Core.analyticsProxy, name, DTDCustomEventParameters()))

    /**
     * Starts the library once, serves these experiments in a new version of the A/B config and
     * switches to the user, which fetches it.
     */
    private fun startAs(user: String, vararg experiments: JSONObject): AnalyticsServerStandIn {
        // The default config is color gray, and offerWaitSeconds is 2.0, which the 2500 ms offer
        // delay in the first test goes past.
        val server = startLibrary { CoreSettings("key", it, mapOf("color" to "gray"), listener, offerWaitSeconds = 2.0) }
        server.abTests = JSONObject().put("version", ++version).put("experiments", JSONArray(experiments.toList()))
        QueueManager.runIncoming(SetUserIdTask(Core.analyticsProxy, user))
        val end = System.currentTimeMillis() + 5000
        // Polls for up to 5 seconds until the library holds the new version, then drains and
        // clears calls, so callbacks from the fetch do not count toward the test.
        while (Core.services.abTestRemoteConfigService.abTestsProjectVersion != version && System.currentTimeMillis() < end) Thread.sleep(20)
        drain()
        calls.clear()
        return server
    }

    private fun waitFor(call: String) {
        val end = System.currentTimeMillis() + 5000
        // Polls for up to 5 seconds, drains so that work queued by the callback has run, and fails
        // with the calls seen so far in the message.
        while (call !in calls && System.currentTimeMillis() < end) Thread.sleep(20)
        drain()
        assertTrue("$call in $calls", call in calls)
    }

    @Test
    fun experimentsAreOfferedAppliedRefusedTimedOutAndResetPerUser() {
        val server = startAs("ann", experiment(7, "open_shop"), experiment(8, "open_bank"), experiment(9, "open_map"))
        assertEquals(mapOf("color" to "gray"), Core.abTestFacade.config)

        // open_shop matches experiment 7. The test expects prepare and then changed Success with
        // color red, and after applyConfig the sent open_shop event carries experiment id 7.
        track("open_shop")
        waitFor("changed Success")
        assertEquals(listOf("prepare", "changed Success"), calls)
        assertEquals(mapOf("color" to "red"), Core.abTestFacade.config)
        Core.abTestFacade.applyConfig()
        Core.analyticsProxy.sendBufferedEvents()
        drain()
        val stamped = server.events.single { it.optString("name") == "open_shop" }
        assertEquals(7, stamped.getJSONObject("experiment").getInt("id"))

        calls.clear()
        // Switching to bob reports another changed Success and returns the config to the gray
        // default.
        QueueManager.runIncoming(SetUserIdTask(Core.analyticsProxy, "bob"))
        waitFor("changed Success")
        assertEquals(mapOf("color" to "gray"), Core.abTestFacade.config)

        calls.clear()
        server.refuseOffers = true
        track("open_bank")
        waitFor("changed Failure")
        server.refuseOffers = false

        calls.clear()
        // 2500 ms is longer than the 2.0 seconds of offerWaitSeconds, so this offer ends in
        // changed Failure.
        server.offerDelayMillis = 2500
        track("open_map")
        waitFor("changed Failure")
        server.offerDelayMillis = 0

        calls.clear()
        track("open_shop")
        waitFor("changed Success")
        // After resetConfig the config is gray again, and the test expects open_bank and open_map
        // to add no further callbacks.
        Core.abTestFacade.resetConfig()
        drain()
        assertEquals(mapOf("color" to "gray"), Core.abTestFacade.config)
        track("open_bank")
        track("open_map")
        drain()
        assertEquals(listOf("prepare", "changed Success"), calls)
    }

    @Test
    fun aUserChangeWhileAnOfferWaitsStartsTheNewUserFromTheDefaults() {
        val server = startAs("dave", experiment(10, "open_chest"))
        track("open_chest")
        waitFor("changed Success")
        // The new user erin starts from the gray default, and erin's event still reaches the
        // server.
        QueueManager.runIncoming(SetUserIdTask(Core.analyticsProxy, "erin"))
        track("erin_event")
        Core.analyticsProxy.sendBufferedEvents()
        drain()
        assertEquals(mapOf("color" to "gray"), Core.abTestFacade.config)
        assertTrue(server.events.any { it.optString("name") == "erin_event" })
    }

    @Test
    fun aSkippedOfferIsAskedForAgainAndApplied() {
        val server = startAs("gina", experiment(11, "open_vault"))
        server.skipNextOffer = true
        track("open_vault")
        waitFor("changed Success")
        assertEquals(mapOf("color" to "red"), Core.abTestFacade.config)
        assertEquals(2, server.received.count { it.path == "offers" })
    }
}
