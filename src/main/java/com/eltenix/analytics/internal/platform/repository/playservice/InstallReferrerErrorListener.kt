package com.eltenix.analytics.internal.platform.repository.playservice

/**
 * Listens to the fetch that ReferrerStateForwarder starts after a state: the forwarder already
 * handed that state on, so only a missing library or a failed connection reaches the listener.
 */
internal class InstallReferrerErrorListener(private val listener: ReferrerListener) : ReferrerStateListener {
    override fun onStateReceived(installReferrerState: InstallReferrerState) {}

    override fun onDisconnected() {}

    fun onLibraryNotFound() {
        listener.onReferrerState(ReferrerState.DeveloperErrorState)
    }

    fun onConnectionFailed() {
        listener.onReferrerState(ReferrerState.ServiceUnavailableState)
    }
}
