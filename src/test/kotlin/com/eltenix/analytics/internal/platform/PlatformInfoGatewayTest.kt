/*
 * Tests the device, app and identifier data that PlatformInfoGateway reads from a Robolectric
 * context. Each check builds a new gateway over a new RepositoryContainer, so it sees package
 * manager, system feature and secure setting changes made just before it. Screen size comes from
 * the @Config qualifiers.
 */
package com.eltenix.analytics.internal.platform

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.provider.Settings
import com.eltenix.analytics.internal.platform.gateway.PlatformInfoGateway
import com.eltenix.analytics.internal.platform.repository.RepositoryContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class PlatformInfoGatewayTest {
    private val context = RuntimeEnvironment.getApplication()
    private val packageManager = shadowOf(context.packageManager)

    private fun gateway() = PlatformInfoGateway(RepositoryContainer(context))

    private fun formFactor() = gateway().deviceConstants.value.testGroup

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun phoneResolutionAndAppData() {
        packageManager.installPackage(PackageInfo().apply {
            packageName = context.packageName
            versionName = "1.2"
            longVersionCode = 42
        })
        packageManager.setInstallSourceInfo(context.packageName, "com.android.vending", "com.android.vending")
        val gateway = gateway()
        // At xhdpi, which is 320 dpi, 360 x 640 dp becomes 720 x 1280 px. The diagonal sqrt(720^2
        // + 1280^2) is about 1468.6 px, and 1468.6 / 320 gives 4.59 inches.
        assertEquals(DeviceResolution(320, 4.59, "1280x720"), gateway.deviceResolution.value)
        assertEquals(2, gateway.deviceConstants.value.testGroup)
        // Two gateways over the same context give the same udid.
        assertEquals(gateway.deviceConstants.value.udid, gateway().deviceConstants.value.udid)
        val app = gateway.applicationData.value
        assertEquals(listOf("1.2", context.packageName, 42L, "com.android.vending"), listOf(app.appVersion, app.appPackage, app.versionCode, app.installer))
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    fun formFactorBranches() {
        // The 800 x 1280 dp mdpi screen alone gives 3. Installing the wearable app package gives
        // 5, the automotive feature gives 7 even with that package present, and leanback alone
        // gives 6.
        assertEquals(3, formFactor())
        packageManager.installPackage(PackageInfo().apply { packageName = "com.google.android.wearable.app"; versionName = "2" })
        assertEquals(5, formFactor())
        packageManager.setSystemFeature(PackageManager.FEATURE_AUTOMOTIVE, true)
        assertEquals(7, formFactor())
        packageManager.setSystemFeature(PackageManager.FEATURE_AUTOMOTIVE, false)
        packageManager.deletePackage("com.google.android.wearable.app")
        packageManager.setSystemFeature("android.software.leanback", true)
        assertEquals(6, formFactor())
    }

    @Test
    fun huaweiTokenFromTheDeviceIds() {
        val resolver = context.contentResolver
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "abc")
        // The token is the name-based UUID of the ANDROID_ID bytes, with the flag false and no
        // error.
        assertEquals(HuaweiTokenData(UUID.nameUUIDFromBytes("abc".toByteArray()).toString(), false, null), gateway().huaweiTokenData.value)

        Settings.Secure.putInt(resolver, "limit_ad_tracking", 1)
        // With limit_ad_tracking set to 1, the token becomes the name-based UUID of "odid:"
        // followed by the ANDROID_ID, and the flag is still false.
        val openDeviceId = UUID.nameUUIDFromBytes("odid:abc".toByteArray()).toString()
        assertEquals(HuaweiTokenData(openDeviceId, false, null), gateway().huaweiTokenData.value)

        // An empty ANDROID_ID gives no token and a true flag. The error text joins both sources'
        // failures, each with its reason on a tab-indented line.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "")
        val failed = gateway().huaweiTokenData.value
        assertNull(failed.tokenId)
        assertTrue(failed.isLimitAdTrackingEnabled)
        assertEquals(
            "advertisingId is not available\n\tthe device has no id\nopen device identifier is not available\n\tthe device has no id",
            failed.exception
        )
    }

    @Test
    fun googleAdvertisingIdWithoutPlayServices() {
        // Robolectric provides no Play Services, so the advertising id lookup ends in
        // ExceptionData.
        assertTrue(gateway().advertisingIdResult.value is GoogleAdvertisingIdResult.ExceptionData)
    }
}
