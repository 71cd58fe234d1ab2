/*
 * Drives the library end to end as an app would, against a test server, and prints what it sees
 * rather than asserting. The server gets a config and an experiment before Core.initialize.
 * Tracking actions then go through QueueManager, followed by profile, push, receipt, device and
 * referrer calls. A sleep, drain and a main-looper idle let queued and timed work finish before
 * the server's requests are printed.
 */
package com.eltenix.analytics

import android.app.Activity
import android.os.Looper
import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDCustomEventParameters
import com.eltenix.analytics.external.analytics.DTDIdentifiersListener
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.core.CoreSettings
import com.eltenix.analytics.internal.domain.events.correncyPayment.PaymentType
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterLong
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterString
import com.eltenix.analytics.internal.modues.analytics.CurrencyAccrualAction
import com.eltenix.analytics.internal.modues.analytics.CurrencyPaymentAction
import com.eltenix.analytics.internal.modues.analytics.CustomEventAction
import com.eltenix.analytics.internal.modues.analytics.GetDeviceIdAction
import com.eltenix.analytics.internal.modues.analytics.LevelUpTask
import com.eltenix.analytics.internal.modues.analytics.SdkVersionRequest
import com.eltenix.analytics.internal.modues.analytics.TrackingAvailabilityRequest
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerListener
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerRepositoryHolder
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerStateForwarder
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.standin.AnalyticsServerStandIn
import com.facebook.CallbackManager
import com.facebook.internal.CallbackManagerImpl
import com.ironsource.environment.init.InitDataProvider
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64

/**
 * A short example of an app using the library, run under Robolectric against the server
 * stand-in; it prints what came back and what the server received. Not a test: it asserts
 * nothing. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * Each remote config callback only prints what it got; the listener goes to the library
     * through CoreSettings.
     */
    private val remoteConfigListener = object : DTDRemoteConfigListener {
        override fun onReceived(result: DTDRemoteConfigReceiveResult) = println("remote config received: $result")

        override fun onPrepareToChange() = println("remote config about to change")

        override fun onChanged(result: DTDRemoteConfigChangeResult, ex: Exception?) =
            println("remote config changed: $result ${ex?.message ?: ""}")
    }

    @Test
    fun run() {
        val server = AnalyticsServerStandIn().start()
        // Under Validator.isExcluded, a code with listed keys excludes only those keys, not every
        // ce event; both timers are set to 200 ms, under the 500 ms sleep further down.
        server.config = JSONObject("""{"exclusions": {"ce": ["cheat_used"]}, "currencyTimerMillis": 200, "aliveTimerMillis": 200}""")
        // The experiment's condition matches a ce event whose name equals level_started, which is
        // the first custom event sent below.
        server.abTests = JSONObject().put("version", 1).put("experiments", JSONArray().put(JSONObject(
            """{"id": 1, "parameters": [{"key": "difficulty", "values": {"A": "easy", "B": "hard"}}],
                "conditions": [{"code": "ce", "searchPath": ["name"], "conditionsType": "string",
                                "comparison": {"key": "eq", "value": "level_started"}}]}"""
        )))
        // Prints whatever id the library reports through this listener.
        Core.setIdentifiersListener(object : DTDIdentifiersListener {
            override fun didReceiveEltenixId(eltenixId: Long) = println("eltenix id: $eltenixId")
        })
        // The default for difficulty shares its key with the experiment's parameter.
        val settings = CoreSettings("example-key", server.baseUrl, mapOf("difficulty" to "normal"), remoteConfigListener)
        Core.initialize(installedApplication(), settings)
        val facade = Core.analyticsProxy
        // setup() takes the activity through create, start and resume; it is stopped near the end.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()

        // Events: a good custom event, an excluded one and one with an empty name, a level up and
        // a payment; then the queries.
        QueueManager.runIncoming(CustomEventAction(facade, "level_started", DTDCustomEventParameters(mapOf("world" to 1))))
        QueueManager.runIncoming(CustomEventAction(facade, "cheat_used", DTDCustomEventParameters()))
        // The empty name fails the 1-to-72-character name rule and is dropped with a logged error.
        QueueManager.runIncoming(CustomEventAction(facade, "", DTDCustomEventParameters()))
        QueueManager.runIncoming(LevelUpTask(facade, 2, mapOf("gold" to 100L)))
        QueueManager.runIncoming(CurrencyPaymentAction(facade, PaymentType.CURRENCY, "gem_pack", 4.99, "order-1", "signature"))
        QueueManager.runIncoming(CurrencyAccrualAction(facade, "gold", 50, "quest", DTDAccrualType.Earned))
        QueueManager.runIncoming(GetDeviceIdAction(facade) { println("device id: $it") })
        QueueManager.runIncoming(SdkVersionRequest(facade) { println("SDK version: $it") })
        QueueManager.runIncoming(TrackingAvailabilityRequest(facade) { println("tracking available: $it") })

        // The user profile.
        Core.peopleController.setProperty("name", PeopleParameterString("Ann"))
        Core.peopleController.incrementValue("score", PeopleParameterLong(5))
        Core.peopleController.getPeopleValue("get", "score") { println("profile score: $it") }

        // Push, a receipt check, the device's data and the install referrer.
        Core.pushDispatcher.pushToken("push-token", true)
        // A new RSA key pair signs the bytes of "receipt" with SHA1withRSA, and the signature and
        // X.509-encoded public key are turned into Base64 text, so verifyPayment gets a receipt,
        // signature and key that belong together.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val signature = Signature.getInstance("SHA1withRSA").run {
            initSign(keys.private)
            update("receipt".toByteArray())
            Base64.getEncoder().encodeToString(sign())
        }
        val publicKey = Base64.getEncoder().encodeToString(keys.public.encoded)
        Core.antiCheatProxy.verifyPayment("receipt", signature, publicKey) { println("receipt: ${it.receiptValid}") }
        val project = Core.services.projectService
        println("device: ${project.getDeviceConstants().model}, ${project.getDeviceResolution()}, app ${project.getAppData().appPackage}")
        val referrer = Core.services.repositories.installReferrerRepository.value
        // ReferrerStateForwarder gets the printing listener and a holder of the same repository.
        referrer.fetchInstallReferrer(ReferrerStateForwarder(object : ReferrerListener {
            override fun onReferrerState(state: com.eltenix.analytics.internal.platform.repository.playservice.ReferrerState) =
                println("install referrer: $state")
        }, ReferrerRepositoryHolder(referrer)))

        // Waits longer than the 200 ms config timers before draining.
        Thread.sleep(500)
        drain()
        println("remote config: ${Core.abTestFacade.config}")
        // The config is printed before applyConfig is called.
        Core.abTestFacade.applyConfig()
        activity.stop()
        drain()
        // Runs the tasks posted to the main looper, so callbacks delivered there print before the
        // summary.
        shadowOf(Looper.getMainLooper()).idle()

        // The carried parts.
        val callbacks = CallbackManager.Factory.create() as CallbackManagerImpl
        // Registers a callback for request code 7; the onActivityResult call below, with code 7
        // and result 1, reaches it and prints 1.
        callbacks.registerCallback(7, object : CallbackManagerImpl.Callback {
            override fun onActivityResult(resultCode: Int, data: android.content.Intent?) = true.also { println("activity result: $resultCode") }
        })
        callbacks.onActivityResult(7, 1, null)
        println("IronSource init data: ${InitDataProvider().getInitData()}")

        println("the server received:")
        // Each request is printed by path, with at most the first 300 characters of its body.
        server.received.forEach { println("  /${it.path}: ${it.body.take(300)}") }
        server.stop()
    }
}
