/*
 * Checks how ReferrerStateForwarder turns install-referrer states into ReferrerState values for a
 * ReferrerListener, and how it asks for another fetch after each state. The listener field adds
 * each reported state to states, and both tests read that list after driving the forwarder. The
 * first test feeds states by hand to a source that only records fetch requests. The second wires
 * the forwarder to an InstallReferrerRepository over an InstallReferrerConnector on the
 * Robolectric application, where FeatureNotSupported is the expected answer.
 */
package com.eltenix.analytics.internal.platform

import com.eltenix.analytics.drain
import com.eltenix.analytics.internal.platform.repository.InstallReferrerRepository
import com.eltenix.analytics.internal.platform.repository.InstallReferrerSource
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerConnector
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerErrorListener
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerState
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerListener
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerRepositoryHolder
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerState
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerStateForwarder
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerStateListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ReferrerStateForwarderTest {
    /**
     * A thread-safe list, so states added from a callback thread are seen by the assertions.
     */
    private val states = CopyOnWriteArrayList<ReferrerState>()
    private val listener = object : ReferrerListener {
        override fun onReferrerState(state: ReferrerState) {
            states.add(state)
        }
    }

    @Test
    fun eachStateIsMappedAndAFetchFollows() {
        val fetches = mutableListOf<ReferrerStateListener>()
        // Records each listener it is asked to fetch for and never answers, so every follow-up
        // fetch can be counted and then driven by hand; startConnection does nothing.
        val source = object : InstallReferrerSource {
            override fun fetchInstallReferrer(installReferrerListener: ReferrerStateListener) {
                fetches.add(installReferrerListener)
            }

            override fun startConnection(installReferrerListener: InstallReferrerErrorListener) {}
        }
        // The holder wraps the recording source, so the fetches the forwarder asks for end up in
        // fetches.
        val forwarder = ReferrerStateForwarder(listener, ReferrerRepositoryHolder(source))
        listOf(
            InstallReferrerState.InstallReferrerData("utm_source=ads", true, 10, 20),
            InstallReferrerState.FeatureNotSupported,
            InstallReferrerState.ServiceUnavailable,
            InstallReferrerState.OtherError,
            InstallReferrerState.ServiceDisconnected,
            InstallReferrerState.DeveloperError,
            InstallReferrerState.UnknownState
        ).forEach { forwarder.onStateReceived(it) }
        forwarder.onDisconnected()
        // Eight states are expected for seven states fed and one disconnect; the last two are
        // OtherErrorState then UnknownState, and ReferrerData keeps the referrer text and the
        // three values it was given.
        assertEquals(
            listOf(
                ReferrerState.ReferrerData("utm_source=ads", true, 10, 20),
                ReferrerState.FeatureNotSupportedState,
                ReferrerState.ServiceUnavailableState,
                ReferrerState.OtherErrorState,
                ReferrerState.ServiceDisconnectedState,
                ReferrerState.DeveloperErrorState,
                ReferrerState.OtherErrorState,
                ReferrerState.UnknownState
            ),
            states
        )
        // Seven fetches are expected, each given a listener that is also an
        // InstallReferrerErrorListener, which the next lines rely on when they cast the first one.
        assertEquals(7, fetches.size)
        assertTrue(fetches.all { it is InstallReferrerErrorListener })

        // Cleared so that only what the first fetch listener reports is checked: after a
        // missing-library call and an OtherError state, a single DeveloperErrorState is expected.
        states.clear()
        (fetches[0] as InstallReferrerErrorListener).onLibraryNotFound()
        fetches[0].onStateReceived(InstallReferrerState.OtherError)
        assertEquals(listOf<ReferrerState>(ReferrerState.DeveloperErrorState), states)
    }

    @Test
    fun theConnectorAnswersOnADeviceWithoutThePlayStore() {
        val repository = InstallReferrerRepository(InstallReferrerConnector(RuntimeEnvironment.getApplication()))
        // Here the holder wraps the same repository, so any follow-up fetch from the forwarder
        // goes back through the connector.
        repository.fetchInstallReferrer(ReferrerStateForwarder(listener, ReferrerRepositoryHolder(repository)))
        drain()
        // After drain(), exactly one FeatureNotSupportedState is expected to have reached the
        // listener.
        assertEquals(listOf<ReferrerState>(ReferrerState.FeatureNotSupportedState), states)

        // A plain ReferrerStateListener records the states it gets and a marker for disconnects,
        // to see what the repository itself answers.
        val answers = CopyOnWriteArrayList<Any>()
        repository.fetchInstallReferrer(object : ReferrerStateListener {
            override fun onStateReceived(installReferrerState: InstallReferrerState) {
                answers.add(installReferrerState)
            }

            override fun onDisconnected() {
                answers.add("disconnected")
            }
        })
        drain()
        repository.startConnection(InstallReferrerErrorListener(listener))
        drain()
        // After the fetch and the later startConnection, answers must hold FeatureNotSupported
        // twice and no disconnect marker.
        assertEquals(listOf(InstallReferrerState.FeatureNotSupported, InstallReferrerState.FeatureNotSupported), answers)
    }
}
