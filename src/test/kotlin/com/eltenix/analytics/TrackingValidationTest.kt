package com.eltenix.analytics

import com.eltenix.analytics.external.analytics.DTDCustomEventParameters
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDSocialNetwork
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.domain.events.correncyPayment.PaymentType
import com.eltenix.analytics.internal.modues.analytics.AdImpressionAction
import com.eltenix.analytics.internal.modues.analytics.CurrencyPaymentAction
import com.eltenix.analytics.internal.modues.analytics.CustomEventAction
import com.eltenix.analytics.internal.modues.analytics.FinishProgressionEventAction
import com.eltenix.analytics.internal.modues.analytics.LevelUpTask
import com.eltenix.analytics.internal.modues.analytics.ReplaceUserIdTask
import com.eltenix.analytics.internal.modues.analytics.SetCurrentLevelTask
import com.eltenix.analytics.internal.modues.analytics.SetTrackingAvailabilityTask
import com.eltenix.analytics.internal.modues.analytics.SetUserIdTask
import com.eltenix.analytics.internal.modues.analytics.SocialNetworkPostAction
import com.eltenix.analytics.internal.modues.analytics.StartProgressionEventAction
import com.eltenix.analytics.internal.modues.analytics.SubscriptionHistoryAction
import com.eltenix.analytics.internal.modues.analytics.TutorialAction
import com.eltenix.analytics.internal.modues.analytics.UserIdRequest
import com.eltenix.analytics.internal.queue.QueueManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackingValidationTest {
    @Test
    fun onlyValidCallsAreRecorded() {
        val server = startLibrary()
        val facade = Core.analyticsProxy
        val params = { map: Map<String, Any> -> DTDCustomEventParameters(map) }
        // Of the custom events, only "win" is expected. The empty name, the 73-character name, a
        // list value, 21 parameters and a 256-character string are each rejected.
        listOf(
            CustomEventAction(facade, "win", params(mapOf("score" to 1, "mode" to "hard", "ok" to true))),
            CustomEventAction(facade, "", params(emptyMap())),
            CustomEventAction(facade, "x".repeat(73), params(emptyMap())),
            CustomEventAction(facade, "bad", params(mapOf("list" to listOf(1)))),
            CustomEventAction(facade, "many", params((1..21).associate { "k$it" to it })),
            CustomEventAction(facade, "long", params(mapOf("text" to "y".repeat(256)))),
            CurrencyPaymentAction(facade, PaymentType.CURRENCY, "pack", 1.99, "order", "sig"),
            CurrencyPaymentAction(facade, PaymentType.SUBSCRIPTION, "pack", -1.0, "order", "sig"),
            AdImpressionAction(facade, "net", -0.1, "USD", "unit"),
            LevelUpTask(facade, 0, emptyMap()),
            LevelUpTask(facade, 3, mapOf("gold" to -1L)),
            TutorialAction(facade, -4),
            SubscriptionHistoryAction(facade, emptyList()),
            SocialNetworkPostAction(facade, DTDSocialNetwork.Facebook, ""),
            StartProgressionEventAction(facade, DTDStartProgressionEventParameters(difficulty = 2), "dungeon"),
            FinishProgressionEventAction(facade, DTDFinishProgressionEventParameters(true, duration = -5), "dungeon"),
            FinishProgressionEventAction(facade, DTDFinishProgressionEventParameters(true, duration = 30), "dungeon"),
            SetCurrentLevelTask(facade, 0),
            SetUserIdTask(facade, "alice"),
            SetUserIdTask(facade, ""),
            ReplaceUserIdTask(facade, "alice", "alice")
        ).forEach { QueueManager.runIncoming(it) }
        // These two calls go straight to the facade, not through the queue. Only the second, with
        // a gold price of 50, is expected as a vp event.
        facade.trackVirtualCurrencyPayment("sword", "weapon", 100, emptyMap())
        facade.trackVirtualCurrencyPayment("shield", "armor", 50, mapOf("gold" to 50))
        facade.sendBufferedEvents()
        drain()

        val events = server.events
        // Four events pass validation: events[2] is the pe event with the difficulty 2 given at
        // the start, and events[3] is the shield purchase.
        assertEquals(listOf("ce", "rp", "pe", "vp"), events.map { it.getString("code") })
        assertEquals(2, events[2].getInt("difficulty"))
        assertEquals("shield", events[3].getString("purchaseId"))
        var userId = ""
        QueueManager.runIncoming(UserIdRequest(facade) { userId = it })
        drain()
        // The id stays "alice", so neither the empty id nor the replace of alice by alice changed
        // it.
        assertEquals("alice", userId)
        // None of the three level calls asks for level 1, so none of them took effect.
        assertEquals(1, Core.services.userService.getUserLevel())
    }

    @Test
    fun aReplacedUserIdIsSentAsThePreviousOne() {
        val server = startLibrary()
        val facade = Core.analyticsProxy
        // Queues a tutorial event so that there is something to send, then returns the headers of
        // the last request to the events path.
        fun headersOfASend(): Map<String, String> {
            QueueManager.runIncoming(TutorialAction(facade, 1))
            facade.sendBufferedEvents()
            drain()
            return server.received.last { it.path == "events" }.headers
        }
        QueueManager.runIncoming(SetUserIdTask(facade, "bob"))
        // With only a user id set, no Previoususerid header is sent.
        assertNull(headersOfASend()["Previoususerid"])
        QueueManager.runIncoming(ReplaceUserIdTask(facade, "bob", "bobby"))
        val headers = headersOfASend()
        // After the replace, Userid holds the new id and Previoususerid holds the old one.
        assertEquals("bobby", headers["Userid"])
        assertEquals("bob", headers["Previoususerid"])
    }

    @Test
    fun turningTrackingOnKeepsItOffWhileTheServerConfigDoes() {
        val server = startLibrary()
        val facade = Core.analyticsProxy
        // While the server config says trackingAvailable false, the app's request to turn tracking
        // on records nothing. Neither a ts event nor the tutorial reaches the server, before or
        // after the config is cleared and fetched again.
        server.config = JSONObject().put("trackingAvailable", false)
        QueueManager.runIncoming(Core::fetchConfig)
        drain()
        QueueManager.runIncoming(SetTrackingAvailabilityTask(facade, true))
        QueueManager.runIncoming(TutorialAction(facade, 2))
        facade.sendBufferedEvents()
        drain()
        server.config = JSONObject()
        QueueManager.runIncoming(Core::fetchConfig)
        drain()
        assertEquals(emptyList<JSONObject>(), server.events)
    }
}
