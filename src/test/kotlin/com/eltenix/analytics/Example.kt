package com.eltenix.analytics

import com.eltenix.analytics.external.analytics.DTDCustomEventParameters
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.core.CoreSettings
import com.eltenix.analytics.internal.domain.events.correncyPayment.PaymentType
import com.eltenix.analytics.internal.modues.analytics.CurrencyPaymentAction
import com.eltenix.analytics.internal.modues.analytics.CustomEventAction
import com.eltenix.analytics.internal.modues.analytics.GetDeviceIdAction
import com.eltenix.analytics.internal.modues.analytics.LevelUpTask
import com.eltenix.analytics.internal.modues.analytics.SdkVersionRequest
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.standin.AnalyticsServerStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A short example of an app using the library, run under Robolectric against the server
 * stand-in; it prints what came back and what the server received. Not a test: it asserts
 * nothing. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val server = AnalyticsServerStandIn().start()
        Core.initialize(installedApplication(), CoreSettings("example-key", server.baseUrl))
        val facade = Core.analyticsProxy

        QueueManager.runIncoming(CustomEventAction(facade, "level_started", DTDCustomEventParameters(mapOf("world" to 1))))
        QueueManager.runIncoming(LevelUpTask(facade, 2, mapOf("gold" to 100L)))
        QueueManager.runIncoming(CurrencyPaymentAction(facade, PaymentType.CURRENCY, "gem_pack", 4.99, "order-1", "signature"))
        QueueManager.runIncoming(CustomEventAction(facade, "", DTDCustomEventParameters()))
        QueueManager.runIncoming(GetDeviceIdAction(facade) { println("device id: $it") })
        QueueManager.runIncoming(SdkVersionRequest(facade) { println("SDK version: $it") })
        facade.sendBufferedEvents()
        drain()

        println("the server received:")
        server.received.forEach { println("  /${it.path}: ${it.body}") }
        server.stop()
    }
}
