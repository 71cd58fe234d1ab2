/*
 * Drives actions through the library's incoming queue and checks what a test server receives. Each
 * test gets its server from startLibrary, queues actions with QueueManager.runIncoming, flushes
 * with sendBufferedEvents where events have to be sent, and calls drain before reading
 * server.events or server.received.
 */
package com.eltenix.analytics

import com.eltenix.analytics.external.analytics.DTDCustomEventParameters
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.modues.analytics.CustomEventAction
import com.eltenix.analytics.internal.modues.analytics.GetCurrentLevelAction
import com.eltenix.analytics.internal.modues.analytics.InstallReferrerHandler
import com.eltenix.analytics.internal.modues.analytics.GetDeviceIdAction
import com.eltenix.analytics.internal.modues.analytics.SdkVersion
import com.eltenix.analytics.internal.modues.analytics.SdkVersionRequest
import com.eltenix.analytics.internal.modues.analytics.TutorialAction
import com.eltenix.analytics.internal.modues.analytics.LevelUpTask
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerState
import com.eltenix.analytics.internal.queue.QueueManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventTrackingTest {
    @Test
    fun trackedEventsReachTheServerAndInvalidOnesDoNot() {
        val server = startLibrary()
        val facade = Core.analyticsProxy
        QueueManager.runIncoming(CustomEventAction(facade, "win", DTDCustomEventParameters(mapOf("score" to 10))))
        // The empty name fails the name rule, so only the ce and lu events are expected below.
        QueueManager.runIncoming(CustomEventAction(facade, "", DTDCustomEventParameters()))
        QueueManager.runIncoming(LevelUpTask(facade, 2, mapOf("gold" to 5L)))
        facade.sendBufferedEvents()
        drain()

        val events = server.events
        assertEquals(listOf("ce", "lu"), events.map { it.getString("code") })
        assertEquals("win", events[0].getString("name"))
        assertEquals(10, events[0].getJSONObject("parameters").getInt("score"))
        assertEquals(2, events[1].getInt("level"))
        // The last request to the events path must carry the device id and the id header checked
        // here.
        val request = server.received.last { it.path == "events" }
        assertEquals(Core.services.projectService.deviceId, request.headers["Deviceid"])
        assertEquals("1", request.headers["Eltenixid"])
    }

    @Test
    fun queriesAnswerFromStateAndAFailedSendKeepsTheEvents() {
        val server = startLibrary()
        val facade = Core.analyticsProxy
        val answers = mutableListOf<Any>()
        QueueManager.runIncoming(GetDeviceIdAction(facade) { answers.add(it) })
        QueueManager.runIncoming(SdkVersionRequest(facade) { answers.add(it) })
        QueueManager.runIncoming(GetCurrentLevelAction(facade) { answers.add(it) })
        drain()
        // The answers are expected in queue order: device id, SDK version, then the user's level.
        assertEquals(listOf(Core.services.projectService.deviceId, SdkVersion.version, Core.services.userService.getUserLevel()), answers)

        // While failing is set, the send does not land; expecting exactly one tr afterwards shows
        // the event was kept and sent once on the next flush.
        server.failing = true
        QueueManager.runIncoming(TutorialAction(facade, 1))
        facade.sendBufferedEvents()
        drain()
        server.failing = false
        facade.sendBufferedEvents()
        drain()
        assertEquals(listOf("tr"), server.events.map { it.getString("code") })
    }

    @Test
    fun theInstallReferrerIsSentOnce() {
        val server = startLibrary()
        val handler = InstallReferrerHandler(Core.module)
        handler.onReferrerState(ReferrerState.ReferrerData("utm_source=ads&utm_campaign=spring", false, 1, 2))
        drain()
        // A second, different referrer; its source "other" must not appear among the rf events.
        handler.onReferrerState(ReferrerState.ReferrerData("utm_source=other", false, 1, 2))
        drain()
        val referrals = server.events.filter { it.getString("code") == "rf" }
        // optString gives "" for a missing key and ifEmpty turns that into null, so the second rf
        // event is expected to have no source.
        assertEquals(listOf("ads", null), referrals.map { it.optString("source").ifEmpty { null } })
        assertEquals("spring", referrals[0].getString("campaign"))
        // The second rf event carries the first referrer string, not the second one.
        assertEquals("utm_source=ads&utm_campaign=spring", referrals[1].getString("encrypted_source"))
    }
}
