/*
 * Creates and caches the repositories from one shared Context. Each is built lazily in PUBLICATION
 * mode: concurrent first accesses may each run the constructor, but only one result is stored, and
 * every later access returns it. The device and application repositories are reached through the
 * getters, and the other three are exposed as Lazy fields whose value callers read.
 */
package com.eltenix.analytics.internal.platform.repository

import android.content.Context
import com.eltenix.analytics.internal.platform.repository.android.AppPackageInfo
import com.eltenix.analytics.internal.platform.repository.android.DeviceInfo
import com.eltenix.analytics.internal.platform.repository.android.ManufacturerChecker
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerConnector
import com.eltenix.analytics.internal.platform.repository.utils.ElteNixUdid

internal class RepositoryContainer(val context: Context) {

    private val applicationRepository: Lazy<ApplicationRepository> =
        lazy(LazyThreadSafetyMode.PUBLICATION) {
            ApplicationRepository(AppPackageInfo(context))
        }
    /**
     * Under contention, ManufacturerChecker, DeviceInfo and ElteNixUdid may therefore be
     * constructed more than once before one instance is kept.
     */
    private val deviceRepository: Lazy<DeviceRepository> =
        lazy(LazyThreadSafetyMode.PUBLICATION) {
            DeviceRepository(
                ManufacturerChecker(),
                DeviceInfo(context),
                ElteNixUdid(context)
            )
        }
    val contextRepository =
        lazy(LazyThreadSafetyMode.PUBLICATION) {
            ContextRepository(context)
        }
    val installReferrerRepository = lazy(LazyThreadSafetyMode.PUBLICATION) {
        InstallReferrerRepository(InstallReferrerConnector(context))
    }

    val huaweiRepository = lazy(LazyThreadSafetyMode.PUBLICATION) {
        HuaweiRepository(context)
    }

    fun getDeviceRepository() = deviceRepository.value
    fun getApplicationRepository() = applicationRepository.value
}
