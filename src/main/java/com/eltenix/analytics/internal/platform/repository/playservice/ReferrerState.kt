package com.eltenix.analytics.internal.platform.repository.playservice

/**
 * Result handed to ReferrerListener. UnknownState here is what ReferrerStateForwarder sends on a
 * disconnect.
 */
sealed class ReferrerState {
    /**
     * Connection couldn't be established or the Play Store app version doesn't support the Install Referrer API.
     */
    object FeatureNotSupportedState : ReferrerState()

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
    data class ReferrerData(
            val installReferrer: String,
            val googlePlayInstantParam: Boolean,
            val installBeginTimeStampSeconds: Long,
            val referrerClickTimestampSeconds: Long,
    ) : ReferrerState()

    /**
     * Connection couldn't be established.
     */
    object ServiceUnavailableState : ReferrerState()

    /**
     * General errors caused by the Play Store, for instance, if the Play Store is not running in the background.
     */
    object OtherErrorState : ReferrerState()

    /**
     * App should retry to establish connection.
     */
    object ServiceDisconnectedState : ReferrerState()

    /**
     * API not available on the current Play Store app.
     *
     * User may also have a dev build signing mismatch for PlayStore.
     */
    object DeveloperErrorState : ReferrerState()

    /**
     * Unspecified state.
     */
    object UnknownState : ReferrerState()
}
