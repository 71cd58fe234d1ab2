/*
 * Converts internal InstallReferrerState values into public ReferrerState values for a
 * ReferrerListener. After forwarding any received state, it asks the held repository to fetch the
 * install referrer again, passing an InstallReferrerErrorListener that wraps the same listener.
 */
package com.eltenix.analytics.internal.platform.repository.playservice

internal class ReferrerStateForwarder(
    private val listener: ReferrerListener,
    private val repository: ReferrerRepositoryHolder
) : ReferrerStateListener {

    override fun onStateReceived(installReferrerState: InstallReferrerState) {
        when (installReferrerState) {
            is InstallReferrerState.InstallReferrerData -> {
                listener.onReferrerState(
                    ReferrerState.ReferrerData(
                        installReferrer = installReferrerState.installReferrer,
                        googlePlayInstantParam = installReferrerState.googlePlayInstantParam,
                        installBeginTimeStampSeconds = installReferrerState.installBeginTimeStampSeconds,
                        referrerClickTimestampSeconds = installReferrerState.referrerClickTimestampSeconds,
                    )
                )
            }
            InstallReferrerState.FeatureNotSupported -> listener.onReferrerState(ReferrerState.FeatureNotSupportedState)
            InstallReferrerState.ServiceUnavailable -> listener.onReferrerState(ReferrerState.ServiceUnavailableState)
            InstallReferrerState.OtherError -> listener.onReferrerState(ReferrerState.OtherErrorState)
            InstallReferrerState.ServiceDisconnected -> listener.onReferrerState(ReferrerState.ServiceDisconnectedState)
            InstallReferrerState.DeveloperError -> listener.onReferrerState(ReferrerState.DeveloperErrorState)
            // An internal UnknownState is reported as OtherErrorState. The public UnknownState is
            // sent only from onDisconnected.
            InstallReferrerState.UnknownState -> listener.onReferrerState(ReferrerState.OtherErrorState)
        }
        // This runs after every branch, including successful data, so each received state triggers
        // another fetch.
        repository.playServiceRepository.fetchInstallReferrer(
            InstallReferrerErrorListener(
                listener
            )
        )
    }

    override fun onDisconnected() {
        // A disconnect forwards UnknownState and starts no new fetch.
        listener.onReferrerState(ReferrerState.UnknownState)
    }

}
