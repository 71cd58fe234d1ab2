/*
 * Tests three areas in one run: receipt verification before and after startup, delivery of the
 * eltenix id to listeners set before and after start, and push events tied to the current session.
 * Library callbacks may come from other threads, so results go into CopyOnWriteArrayList
 * instances. Calls posted to the main looper only run when Robolectric idles it.
 */
package com.eltenix.analytics

import android.app.Activity
import android.os.Looper
import com.eltenix.analytics.external.analytics.DTDIdentifiersListener
import com.eltenix.analytics.external.anticheat.DTDReceiptStatus
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.modues.observers.IdentifierDispatcher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class PushVerifyIdentifiersTest {
    private val statuses = CopyOnWriteArrayList<DTDReceiptStatus>()

    private fun verify(receipt: String, signature: String, publicKey: String) =
        Core.antiCheatProxy.verifyPayment(receipt, signature, publicKey) { statuses.add(it.receiptValid) }

    private class Ids : DTDIdentifiersListener {
        val ids = CopyOnWriteArrayList<Long>()
        /**
         * Stays true only if every didReceiveEltenixId call ran on the main looper; a single call
         * made elsewhere sets it to false for good.
         */
        var onMainThread = true

        override fun didReceiveEltenixId(eltenixId: Long) {
            onMainThread = onMainThread && Looper.myLooper() == Looper.getMainLooper()
            ids.add(eltenixId)
        }
    }

    /**
     * Idles the main looper every 20 ms until the condition holds or 5 seconds pass; it does not
     * fail on timeout, so the assertions that follow do.
     */
    private fun idleMainUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun pushEventsReceiptsAndIdentifiers() {
        // Called before startLibrary, so the test expects ReceiptInternalError rather than a
        // verdict on the receipt.
        verify("receipt", "c2ln", "a2V5")
        val before = Ids()
        Core.setIdentifiersListener(before)
        drain()
        assertEquals(listOf(DTDReceiptStatus.ReceiptInternalError), statuses)

        val server = startLibrary()
        idleMainUntil { before.ids.isNotEmpty() }
        val after = Ids()
        Core.setIdentifiersListener(after)
        idleMainUntil { after.ids.isNotEmpty() }
        // Dispatching 0 directly reaches neither listener. Each list holds only the id 1, and the
        // listener set after startup still receives that id, which was already known.
        IdentifierDispatcher(Core.identifiers)(0L)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1L), before.ids)
        assertEquals(listOf(1L), after.ids)
        assertEquals(true, before.onMainThread && after.onMainThread)

        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        drain()
        val sessionId = Core.services.activityService.sessionId
        Core.pushDispatcher.pushToken("token", true)
        Core.pushDispatcher.pushReceive(123, 5)
        Core.pushDispatcher.pushOpened(124, 5, "reply")
        drain()
        val pushes = server.events.filter { it.getString("code").startsWith("p") }
        assertEquals(listOf("pt", "pr", "po"), pushes.map { it.getString("code") })
        // Every push event carries the session id of the activity set up above, and exactly one
        // request goes to the messaging path.
        assertEquals(listOf(sessionId, sessionId, sessionId), pushes.map { it.getLong("sessionId") })
        assertEquals("reply", pushes[2].getString("action"))
        assertEquals(1, server.received.count { it.path == "messaging" })
        activity.stop()

        // A fresh 1024-bit RSA pair signs "purchase" with SHA1withRSA. The key is passed as base64
        // of its X.509 encoding and the signature as base64, so the same signature is valid for
        // "purchase" and not valid for "tampered", and the statuses come back in call order.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val signature = Signature.getInstance("SHA1withRSA").run {
            initSign(keys.private)
            update("purchase".toByteArray())
            Base64.getEncoder().encodeToString(sign())
        }
        val publicKey = Base64.getEncoder().encodeToString(keys.public.encoded)
        statuses.clear()
        verify("purchase", signature, publicKey)
        verify("tampered", signature, publicKey)
        drain()
        assertEquals(listOf(DTDReceiptStatus.ReceiptValid, DTDReceiptStatus.ReceiptNotValid), statuses)
    }
}
