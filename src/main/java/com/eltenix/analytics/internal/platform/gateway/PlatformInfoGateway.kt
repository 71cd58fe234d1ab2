/*
 * Builds the platform descriptors that the analytics layer reports, each as a separate lazy
 * property reading repositories from the injected RepositoryContainer. Nothing is read until a
 * property's value is first requested. The result is then cached for the life of the gateway, and
 * an initializer that throws runs again on the next access. Device constants and device resolution
 * both use the device repository's diagonal calculation. Device constants turn it into a numeric
 * form factor that serves only to resolve the A/B test group.
 */
package com.eltenix.analytics.internal.platform.gateway

import android.os.Build
import android.util.DisplayMetrics
import com.eltenix.analytics.internal.domain.events.abTests.AbTestGroupResolver
import com.eltenix.analytics.internal.modues.analytics.SdkVersion
import com.eltenix.analytics.internal.platform.ApplicationData
import com.eltenix.analytics.internal.platform.DeviceConstants
import com.eltenix.analytics.internal.platform.DeviceResolution
import com.eltenix.analytics.internal.platform.GoogleAdvertisingIdResult
import com.eltenix.analytics.internal.platform.HuaweiTokenData
import com.eltenix.analytics.internal.platform.repository.RepositoryContainer
import com.eltenix.analytics.internal.platform.repository.utils.AndroidUtils
import com.eltenix.google.AdvertisingData
import com.eltenix.google.GoogleAdvertising
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class PlatformInfoGateway(val repositoryDI: RepositoryContainer) {

    /**
     * Pairs the installed package's version and installer data with the SDK version and two fixed
     * values.
     */
    val applicationData: Lazy<ApplicationData> = lazy {
        with(repositoryDI.getApplicationRepository()) {
            ApplicationData(
                androidApplication.getAppVersionName(),
                androidApplication.getAppPackage(),
                androidApplication.versionCode,
                androidApplication.installerPackageName,
                SdkVersion.version,
                1,
                "Unity"
            )
        }
    }


    val deviceConstants: Lazy<DeviceConstants> = lazy {
        with(repositoryDI.getDeviceRepository()) {
            val androidId = androidContextAPI.androidId
            val osVersion = Build.VERSION.RELEASE
            val udid = elteNixUdid.udid
            val isTablet = AndroidUtils.isTablet()
            val language = Locale.getDefault().language
            val mac = androidContextAPI.getHardwareAddress()
            val manufacturer = androidConstants.checkManufacturer()
            val model = Build.MODEL
            val odin1Hash = androidContextAPI.odin1Hash
            val platformType = "Android"
            // This is the offset at this instant, so daylight saving counts, and it is truncated
            // from milliseconds to seconds: UTC+2 gives 7200.
            val timeZoneOffset = TimeZone.getDefault().getOffset(Date().time) / 1000
            // A missing property, or any of the three caught exceptions, yields an empty string.
            val userAgent = try {
                System.getProperty("http.agent") ?: ""
            } catch (e: SecurityException) {
                ""
            } catch (e: NullPointerException) {
                ""
            } catch (e: IllegalArgumentException) {
                ""
            }
            // Branches are tried in order and the first match wins, so later checks never override
            // an automotive or wearable result.
            val formFactor = when {
                androidContextAPI.isAutomotive() -> 7
                // the wearable companion app is installed
                try {
                    // getPackageInfo throws when the package is absent; any exception, or a null
                    // or empty version name, counts as not installed.
                    val versionName = androidContextAPI.context.packageManager
                        .getPackageInfo("com.google.android.wearable.app", 0).versionName
                    !versionName.isNullOrEmpty()
                } catch (e: Exception) {
                    false
                } -> 5
                androidContextAPI.hasHingeAngleSensor -> 2
                androidContextAPI.isLeanbackDevice -> 6
                else -> {
                    // otherwise classify by screen diagonal in inches
                    val diagonalInches = getDiagonalInches()
                    // Bins the rounded diagonal: exactly 0.0 gives 1, a 6.58-inch screen falls in
                    // (2, 7] and gives 2, and anything over 20 inches takes the else branch.
                    when {
                        diagonalInches == 0.0 -> 1
                        diagonalInches > 0.0 && diagonalInches <= 2.0 -> 5
                        diagonalInches > 2.0 && diagonalInches <= 7.0 -> 2
                        diagonalInches > 7.0 && diagonalInches <= 20.0 -> 3
                        else -> 6
                    }
                }
            }
            val testGroup = AbTestGroupResolver.resolve(formFactor)

            DeviceConstants(
                androidId,
                osVersion,
                udid,
                isTablet,
                language,
                mac,
                manufacturer,
                model,
                odin1Hash,
                platformType,
                timeZoneOffset,
                userAgent,
                testGroup
            )
        }
    }

    val deviceResolution: Lazy<DeviceResolution> = lazy {
        repositoryDI.getDeviceRepository().run {

            val density = androidContextAPI.getDensity()
            val diagonal = getDiagonalInches()
            val resolution = androidContextAPI.screenResolution
            // getDensity() times DENSITY_DEFAULT (160) is truncated to Int, so 2.75 gives 440. The
            // larger side is printed first, so a 1080x2400 screen reads 2400x1080 in either
            // orientation.
            DeviceResolution(
                (density * DisplayMetrics.DENSITY_DEFAULT).toInt(),
                diagonal,
                "${Math.max(resolution.width, resolution.height)}x${Math.min(resolution.width, resolution.height)}"
            )

        }
    }

    /**
     * Looks up the advertising ID with the context repository's Context. It copies the token and
     * limit-ad-tracking flag, or only the failure message, into the SDK's own result type.
     */
    val advertisingIdResult: Lazy<GoogleAdvertisingIdResult> = lazy {
        val advertisingData =
            GoogleAdvertising(repositoryDI.contextRepository.value.context).getAdvertisingId()
        when (advertisingData) {
            is AdvertisingData.GoogleAdvertisingId -> GoogleAdvertisingIdResult.AdvertisingId(
                advertisingData.token,
                advertisingData.isLimitAdTrackingEnabled
            )

            is AdvertisingData.ExceptionData -> GoogleAdvertisingIdResult.ExceptionData(
                advertisingData.message
            )
        }
    }

    /**
     * Requests the token once and copies its id, tracking flag and exception.
     */
    val huaweiTokenData: Lazy<HuaweiTokenData> = lazy {
        with(repositoryDI.huaweiRepository.value.huawei.getToken()) {
            HuaweiTokenData(tokenId, isLimitAdTrackingEnabled, exception)
        }
    }

}
