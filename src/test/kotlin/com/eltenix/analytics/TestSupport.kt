package com.eltenix.analytics

import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.core.CoreSettings
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.standin.AnalyticsServerStandIn
import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Waits until the incoming queue has run what is queued now, and what that queued, three rounds
 * deep.
 */
fun drain(rounds: Int = 3) = repeat(rounds) {
    val latch = CountDownLatch(1)
    QueueManager.runIncoming { latch.countDown() }
    check(latch.await(20, TimeUnit.SECONDS)) { "the queue did not drain" }
}

/**
 * The test application, installed by the Play Store as an app is, so the package manager knows
 * its install source.
 */
fun installedApplication(): Application = RuntimeEnvironment.getApplication().also {
    shadowOf(it.packageManager).setInstallSourceInfo(it.packageName, "com.android.vending", "com.android.vending")
}

private var started: AnalyticsServerStandIn? = null

/**
 * The application that the library started on; Robolectric gives each later test a new one.
 */
lateinit var libraryApplication: Application

/**
 * Starts a server stand-in and the library against it, as an app does. The library starts once
 * in a JVM, so later calls give the same server, with what it received so far forgotten.
 */
fun startLibrary(
    server: AnalyticsServerStandIn = AnalyticsServerStandIn().start(),
    settings: (String) -> CoreSettings = { CoreSettings("test-key", it) }
): AnalyticsServerStandIn {
    started?.let { drain(); it.received.clear(); return it }
    started = server
    libraryApplication = installedApplication()
    Core.initialize(libraryApplication, settings(server.baseUrl))
    drain()
    return server
}
