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
    private val calls = CopyOnWriteArrayList<String>()
    private val listener = object : DTDRemoteConfigListener {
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

    private fun experiment(id: Int, eventName: String) = JSONObject(
        """{"id": $id, "parameters": [{"key": "color", "values": {"A": "red", "B": "red"}}],
           "conditions": [{"code": "ce", "searchPath": ["name"], "conditionsType": "string",
                           "comparison": {"key": "eq", "value": "$eventName"}}]}"""
    )

    private fun track(name: String) = QueueManager.runIncoming(CustomEventAction(Core.analyticsProxy, name, DTDCustomEventParameters()))

    private fun waitFor(call: String) {
        val end = System.currentTimeMillis() + 5000
        while (call !in calls && System.currentTimeMillis() < end) Thread.sleep(20)
        drain()
        assertTrue("$call in $calls", call in calls)
    }

    @Test
    fun experimentsAreOfferedAppliedRefusedTimedOutAndResetPerUser() {
        val server = AnalyticsServerStandIn().start()
        server.abTests = JSONObject().put("version", 1)
            .put("experiments", JSONArray(listOf(experiment(7, "open_shop"), experiment(8, "open_bank"), experiment(9, "open_map"))))
        startLibrary(server) { CoreSettings("key", it, mapOf("color" to "gray"), listener, offerWaitSeconds = 0.5) }
        waitFor("received Success")
        assertEquals(mapOf("color" to "gray"), Core.abTestFacade.config)

        track("open_shop")
        waitFor("changed Success")
        assertEquals(listOf("received Success", "prepare", "changed Success"), calls)
        assertEquals(mapOf("color" to "red"), Core.abTestFacade.config)
        Core.abTestFacade.applyConfig()
        Core.analyticsProxy.sendBufferedEvents()
        drain()
        val stamped = server.events.single { it.optString("name") == "open_shop" }
        assertEquals(7, stamped.getJSONObject("experiment").getInt("id"))

        calls.clear()
        QueueManager.runIncoming(SetUserIdTask(Core.analyticsProxy, "bob"))
        waitFor("changed Success")
        assertEquals(mapOf("color" to "gray"), Core.abTestFacade.config)

        calls.clear()
        server.refuseOffers = true
        track("open_bank")
        waitFor("changed Failure")
        server.refuseOffers = false

        calls.clear()
        server.offerDelayMillis = 1000
        track("open_map")
        waitFor("changed Failure")
        server.offerDelayMillis = 0

        calls.clear()
        track("open_shop")
        waitFor("changed Success")
        Core.abTestFacade.resetConfig()
        drain()
        assertEquals(mapOf("color" to "gray"), Core.abTestFacade.config)
        track("open_bank")
        track("open_map")
        drain()
        assertEquals(listOf("prepare", "changed Success"), calls)
    }
}
