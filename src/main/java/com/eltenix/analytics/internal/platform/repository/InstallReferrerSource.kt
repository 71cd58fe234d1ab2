/*
 * Defines install-referrer access: one call reports results as states to a listener, the other
 * reports only connection failures to an error listener.
 */
package com.eltenix.analytics.internal.platform.repository

import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerErrorListener
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerStateListener

internal interface InstallReferrerSource {

    fun fetchInstallReferrer(installReferrerListener: ReferrerStateListener)

    fun startConnection(installReferrerListener: InstallReferrerErrorListener)
}
