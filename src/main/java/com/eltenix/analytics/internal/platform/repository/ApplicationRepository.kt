/*
 * Wraps the AppPackageInfo that the gateway reads application version data from.
 */
package com.eltenix.analytics.internal.platform.repository

import com.eltenix.analytics.internal.platform.repository.android.AppPackageInfo

internal class ApplicationRepository(val androidApplication: AppPackageInfo)
