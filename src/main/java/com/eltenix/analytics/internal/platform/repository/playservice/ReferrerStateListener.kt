package com.eltenix.analytics.internal.platform.repository.playservice

/**
 * Each setup result arrives through onStateReceived; a dropped connection goes to onDisconnected
 * instead.
 */
internal interface ReferrerStateListener {

    /**
     * Triggered when set up of connection to service finished
     *
     * @param installReferrerState state of setup
     *
     */
    fun onStateReceived(installReferrerState: InstallReferrerState)

    /**
     * Triggered when connection to service disconnected
     */
    fun onDisconnected()
}
