package com.eltenix.analytics.internal.platform.repository.playservice

/**
 * Raw outcome of the install referrer connection. ReferrerStateForwarder converts each case to the
 * matching ReferrerState.
 */
sealed class InstallReferrerState {

    /**
     * Forwarded as OtherErrorState, not as ReferrerState.UnknownState, which the forwarder uses
     * only for disconnects.
     */
    object UnknownState : InstallReferrerState()

    /**
     * Connection couldn't be established.
     */
    object ServiceUnavailable : InstallReferrerState()

    /**
     * Data successfully fetched from the Referrer Client
     *
     * @param installReferrer The referrer url used as an argument when fetching data
     * @param googlePlayInstantParam Boolean representing whether the app was launched through a
     *                               Google Play instant campaign.
     * @param installBeginTimeStampSeconds  Timestamp when a user started first install
     *
     * @param referrerClickTimestampSeconds Click timestamp referrer
     */
    data class InstallReferrerData(
            val installReferrer: String,
            val googlePlayInstantParam: Boolean,
            val installBeginTimeStampSeconds: Long,
            val referrerClickTimestampSeconds: Long
    ) : InstallReferrerState()

    /**
     * API not available on the current Play Store app.
     * User may also have a dev build signing mismatch for PlayStore.
     */
    object DeveloperError : InstallReferrerState()

    /**
     * Connection couldn't be established or the Play Store app version doesn't support the Install Referrer API.
     */
    object FeatureNotSupported : InstallReferrerState()

    /**
     * App should retry to establish connection.
     */
    object ServiceDisconnected : InstallReferrerState()

    /**
     * General errors caused by the Play Store, for instance, if the Play Store is not running in the background.
     */
    object OtherError : InstallReferrerState()

}
