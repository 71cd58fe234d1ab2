package com.eltenix.analytics

import android.app.Activity
import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDCustomEventParameters
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.modues.analytics.CurrencyAccrualAction
import com.eltenix.analytics.internal.modues.analytics.CustomEventAction
import com.eltenix.analytics.internal.modues.analytics.RestoreHistoryRequest
import com.eltenix.analytics.internal.modues.analytics.SetTrackingAvailabilityTask
import com.eltenix.analytics.internal.modues.analytics.StartActivityTask
import com.eltenix.analytics.internal.modues.analytics.StopActivityTask
import com.eltenix.analytics.internal.modues.analytics.SubscriptionHistoryAction
import com.eltenix.analytics.internal.modues.analytics.TrackingAvailabilityRequest
import com.eltenix.analytics.internal.modues.analytics.UpdateBackgroundTimeTask
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.standin.AnalyticsServerStandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionAndConfigTest {
    private lateinit var server: AnalyticsServerStandIn
    /**
     * A getter, so each use reads Core.analyticsProxy at that moment.
     */
    private val facade get() = Core.analyticsProxy

    @Before
    fun start() {
        server = startLibrary()
        server.config = JSONObject("""{"requestTimerMillis": 100, "aliveTimerMillis": 50, "currencyTimerMillis": 300}""")
        // Queued rather than called directly, so the fetch runs on the incoming queue and the
        // drain waits for it.
        QueueManager.runIncoming(Core::fetchConfig)
        drain()
    }

    private fun codes() = server.events.map { it.getString("code") }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // Returns after 5 seconds even if the condition is still false; the callers assert
        // afterwards.
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test
    fun aForegroundSessionSendsAliveEventsOnItsTimers() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        waitFor { codes().count { it == "al" } >= 3 }
        val sessionId = Core.services.activityService.sessionId!!
        // Every al event must carry the session id of the activity that is in the foreground.
        assertTrue(server.events.filter { it.getString("code") == "al" }.all { it.getLong("sessionId") == sessionId })
        activity.stop()
        // 150 ms is longer than the 100 ms and 50 ms timers, so events already due can arrive. The
        // count taken then must not grow over a further 300 ms.
        Thread.sleep(150)
        drain()
        val count = codes().size
        Thread.sleep(300)
        drain()
        assertEquals(count, codes().size)
    }

    @Test
    fun aShortBackgroundKeepsTheSessionAndItsAliveEvents() {
        // Robolectric gives each test a new application, so the app's comings and goings are
        // queued as the lifecycle listener queues them.
        fun foreground(on: Boolean) {
            QueueManager.runIncoming(if (on) StartActivityTask(facade) else StopActivityTask(facade))
            // UpdateBackgroundTimeTask runs after StopActivityTask because both go through the
            // same queue in this order.
            if (!on) QueueManager.runIncoming(UpdateBackgroundTimeTask(Core.module))
            drain()
        }
        foreground(true)
        foreground(false)
        val sessionId = Core.services.activityService.sessionId
        // Only the resumed session can stamp an al event at or after this moment, and a short
        // background must leave the session id unchanged.
        val back = System.currentTimeMillis()
        val aliveSinceBack = { server.events.any { it.getString("code") == "al" && it.getLong("timestamp") >= back } }
        foreground(true)
        waitFor(aliveSinceBack)
        foreground(false)
        assertEquals(sessionId, Core.services.activityService.sessionId)
        assertTrue(aliveSinceBack())
    }

    @Test
    fun aRefetchWithoutAnAnswerKeepsTheAppliedConfig() {
        // Applies an exclusion for ce events named blocked and historyMark 7, then queues a
        // subscription history before the refetch that fails.
        server.config = JSONObject("""{"exclusions": {"ce": ["blocked"]}, "historyMark": 7, "currencyTimerMillis": 300}""")
        QueueManager.runIncoming(Core::fetchConfig)
        drain()
        QueueManager.runIncoming(SubscriptionHistoryAction(facade, listOf("sub")))
        server.failing = true
        QueueManager.runIncoming(Core::fetchConfig)
        drain()
        server.failing = false
        var restore = true
        // restore starts true, so the assertion shows the callback ran and answered false. The
        // blocked event is also dropped, which leaves sbsr as the only code that is not al.
        QueueManager.runIncoming(RestoreHistoryRequest(facade) { restore = it })
        QueueManager.runIncoming(CustomEventAction(facade, "blocked", DTDCustomEventParameters()))
        facade.sendBufferedEvents()
        drain()
        assertFalse(restore)
        assertEquals(listOf("sbsr"), codes().filter { it != "al" })
    }

    @Test
    fun accrualsWithinOneTimerPeriodArriveAsOneEvent() {
        // The three actions run inside one queued block, so all of them are recorded in a single
        // turn of the queue.
        QueueManager.runIncoming {
            CurrencyAccrualAction(facade, "gold", 5, "shop", DTDAccrualType.Bought)()
            CurrencyAccrualAction(facade, "gold", 7, "shop", DTDAccrualType.Bought)()
            CurrencyAccrualAction(facade, "gem", 1, "quest", DTDAccrualType.Earned)()
        }
        // Each poll also calls sendBufferedEvents, so the ca event is sent as soon as it is
        // buffered.
        waitFor { facade.sendBufferedEvents(); "ca" in codes() }
        val accrual = server.events.single { it.getString("code") == "ca" }
        // Accruals merge by type, source and currency: gold bought in the shop gives 5 + 7 = 12,
        // and the gem earned in a quest stays at 1, all in one ca event.
        assertEquals(12, accrual.getJSONObject("bought").getJSONObject("shop").getInt("gold"))
        assertEquals(1, accrual.getJSONObject("earned").getJSONObject("quest").getInt("gem"))
    }

    @Test
    fun aChangedServerConfigIsFetchedAndExcludesEvents() {
        server.config = JSONObject("""{"exclusions": {"ce": ["blocked"], "tr": []}, "currencyTimerMillis": 300}""")
        QueueManager.runIncoming(CustomEventAction(facade, "before", DTDCustomEventParameters()))
        facade.sendBufferedEvents()
        drain()
        listOf("blocked", "allowed").forEach { QueueManager.runIncoming(CustomEventAction(facade, it, DTDCustomEventParameters())) }
        facade.sendBufferedEvents()
        drain()
        assertEquals(listOf("before", "allowed"), server.events.filter { it.getString("code") == "ce" }.map { it.getString("name") })
    }

    @Test
    fun disablingTrackingSendsTheBufferAndStopsRecording() {
        QueueManager.runIncoming(CustomEventAction(facade, "kept", DTDCustomEventParameters()))
        // Turning tracking off sends the buffered "kept" event first, then a ts event with
        // trackingAllowed false.
        QueueManager.runIncoming(SetTrackingAvailabilityTask(facade, false))
        drain()
        assertEquals(listOf("ce", "ts"), codes())
        assertFalse(server.events.last().getBoolean("trackingAllowed"))
        QueueManager.runIncoming(CustomEventAction(facade, "dropped", DTDCustomEventParameters()))
        var available = true
        // Queued before tracking is turned back on, so it reports false; the "dropped" event never
        // reaches the server.
        QueueManager.runIncoming(TrackingAvailabilityRequest(facade) { available = it })
        QueueManager.runIncoming(SetTrackingAvailabilityTask(facade, true))
        facade.sendBufferedEvents()
        drain()
        assertFalse(available)
        assertEquals(listOf("ce", "ts", "ts"), codes())
    }
}
