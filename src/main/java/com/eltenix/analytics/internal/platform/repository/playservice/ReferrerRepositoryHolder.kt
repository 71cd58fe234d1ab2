/*
 * Wraps an InstallReferrerSource so that ReferrerStateForwarder can request another referrer
 * fetch.
 */
package com.eltenix.analytics.internal.platform.repository.playservice

import com.eltenix.analytics.internal.platform.repository.InstallReferrerSource

internal class ReferrerRepositoryHolder(val playServiceRepository: InstallReferrerSource)
