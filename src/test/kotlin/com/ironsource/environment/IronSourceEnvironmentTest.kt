/*
 * Checks the IronSource environment helpers under Robolectric: the data providers that read app
 * and device values, the ThreadManager loopers and ReportingExecutor's error reporting. Before
 * each test the application context is handed to the ContextProvider singleton, which
 * GlobalDataReader reads. The screen qualifier fixes the display size, so the screen values can be
 * asserted exactly.
 */
package com.ironsource.environment

import android.os.Looper
import com.ironsource.environment.auction.AuctionDataProvider
import com.ironsource.environment.events.EventsDataProvider
import com.ironsource.environment.globaldata.request.AuctionRequest
import com.ironsource.environment.init.InitDataProvider
import com.ironsource.environment.thread.ReportingExecutor
import com.ironsource.environment.thread.ThreadManager
import com.ironsource.version.VersionInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class IronSourceEnvironmentTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun giveTheContext() {
        // Set before every test because GlobalDataReader.getDataByKeys reads the context from this
        // singleton; with a null context the package and screen values are left out.
        ContextProvider.getInstance().applicationContext = context
    }

    @Test
    fun dataProvidersAnswerTheirKeysFromTheContext() {
        val init = InitDataProvider().getInitData()
        assertEquals(context.packageName, init.getString("bundleId"))
        // 360dp at xhdpi, density 2, gives 720 pixels.
        assertEquals(720, init.getInt("screenWidth"))
        assertFalse(init.has("deviceModel"))
        assertTrue(EventsDataProvider().getEventsData().has("apiLevel"))
        // With no request there is no "md" entry.
        assertFalse(AuctionDataProvider(null).getAuctionData().has("md"))

        val request = AuctionRequest(mapOf("md" to JSONObject().put("age", 3).put("none", JSONObject.NULL), "bundleId" to "other"))
        val auction = AuctionDataProvider(request).getAuctionData()
        // The request's values are laid over the global ones, so its bundleId wins; metadata
        // values become text, 3 turning into "3", and the JSON null entry is dropped.
        assertEquals("other", auction.getString("bundleId"))
        assertEquals("3", auction.getJSONObject("md").get("age"))
        assertFalse(auction.getJSONObject("md").has("none"))
        assertEquals("7", VersionInfo.getProtocolVersion())
    }

    @Test
    fun threadManagerRunsActionsOnItsLoopers() {
        val loopers = CopyOnWriteArrayList<Looper?>()
        val latch = CountDownLatch(1)
        // Runs on another thread, so the latch waits up to five seconds for it.
        ThreadManager.postToBackgroundThread { loopers.add(Looper.myLooper()); latch.countDown() }
        assertTrue(latch.await(5, TimeUnit.SECONDS))
        ThreadManager.postToMainThread { loopers.add(Looper.myLooper()) }
        // Runs the action queued on the main looper; until then it has not run, and the list would
        // lack the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(ThreadManager.getBackgroundLooper(), Looper.getMainLooper()), loopers)
    }

    @Test
    fun reportingExecutorReportsATaskException() {
        val reported = CopyOnWriteArrayList<Throwable?>()
        val logged = CopyOnWriteArrayList<String>()
        val executor = ReportingExecutor(1, { reported.add(it) }, { logged.add(it) })
        val submitted = IllegalStateException("submitted")
        val executed = IllegalArgumentException("executed")
        // Both submit and execute are used. A plain executor keeps a submit exception inside the
        // returned Future, yet both exceptions are expected to be reported in order, and both to
        // be logged.
        executor.submit { throw submitted }
        executor.execute { throw executed }
        // Shutdown and awaitTermination make sure both tasks have ended before the assertions read
        // the lists.
        executor.shutdown()
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS))
        assertEquals(listOf(submitted, executed), reported)
        assertEquals(2, logged.size)
    }
}
