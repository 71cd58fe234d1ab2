/*
 * Gathers device facts from secure settings, the window manager, Build constants, the
 * PackageManager and the network interfaces. Each member reads fresh values through the held
 * Context, and no member keeps state. Most lookups fall back to an empty string, false or a 1x1
 * resolution rather than throwing. If SHA-1 hashing fails, the hash getter ends in a
 * NullPointerException from its trailing null assertion.
 */
package com.eltenix.analytics.internal.platform.repository.android

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import java.net.NetworkInterface
import java.security.MessageDigest

@Suppress("DEPRECATION")
class DeviceInfo(val context: Context) {

    val androidId: String
        @SuppressLint("HardwareIds")
        get() {
            return Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
            ) ?: ""
        }

    /**
     * Produces a lowercase hex SHA-1 of ANDROID_ID, 40 characters from the 20 digest bytes. An
     * absent id is hashed as an empty input.
     */
    val odin1Hash: String
        get() {
            val androidId = Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
            ) ?: ""
            return try {
                val digest = MessageDigest.getInstance("SHA-1")
                // ISO-8859-1 encodes one byte per character, so the byte count given by
                // androidId.length matches the array length.
                digest.update(androidId.toByteArray(Charsets.ISO_8859_1), 0, androidId.length)
                val sha1Hash = digest.digest()
                val hexString = StringBuilder()
                for (element in sha1Hash) {
                    // high nibble first, then low nibble, as lowercase hex
                    var halfbyte = element.toInt().ushr(4) and 0x0F
                    // Each byte is written in two passes. For example, byte 0xA7 is -89 as an Int.
                    // Shifting it right by 4 and masking gives 10, written as 'a', and the low
                    // nibble 7 gives '7', so the output is "a7". The 0x0F mask strips the
                    // sign-extended high bits.
                    for (p in 0..1) {
                        hexString.append(
                                if (halfbyte in 0..9) '0' + halfbyte else 'a' + (halfbyte - 10)
                        )
                        halfbyte = element.toInt() and 0x0F
                    }
                }
                hexString.toString()
            } catch (ignore: Exception) {
                null
            }!!
        }

    val screenResolution: Resolution
        get() {
            val point = Point()
            // With no WindowManager service, the result is a 1x1 resolution.
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager? ?: return Resolution(1, 1)
            // Before API 30, the result is the full physical display size, including system
            // decorations, via getRealSize from API 17 on. Below API 17 it is the DisplayMetrics
            // size the app sees.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    wm.defaultDisplay.getRealSize(point)
                } else {
                    val display = wm.defaultDisplay
                    val metrics = DisplayMetrics()
                    display.getMetrics(metrics)
                    point.x = metrics.widthPixels
                    point.y = metrics.heightPixels
                }
                return Resolution(point.x, point.y)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                // From API 30, the size comes from the current window bounds, minus insets.
                val metrics = wm.currentWindowMetrics
                val insets = metrics.windowInsets
                        .getInsets(
                                WindowInsets.Type.captionBar()
                                        and WindowInsets.Type.displayCutout()
                                        and WindowInsets.Type.ime()
                                        and WindowInsets.Type.mandatorySystemGestures()
                                        and WindowInsets.Type.navigationBars()
                                        and WindowInsets.Type.statusBars()
                                        and WindowInsets.Type.systemBars()
                                        and WindowInsets.Type.systemGestures()
                                        and WindowInsets.Type.tappableElement()
                        )

                // Horizontal insets reduce the width and vertical insets reduce the height. For
                // example, bounds of 1080x2400 with zero left and right insets, 80 on top and 48
                // at the bottom give 1080x2272.
                val insetsWidth: Int = insets.right + insets.left
                val insetsHeight: Int = insets.top + insets.bottom

            val bounds = metrics.bounds
            return Resolution(bounds.width() - insetsWidth, bounds.height() - insetsHeight)
            }
            return Resolution(1, 1)
        }

    /**
     * Checks Build constants against emulator signatures in three groups. The first is Google
     * sdk_gphone images, 32 or 64 bit, with release or userdebug fingerprints. The second is
     * generic or unknown fingerprints and SDK model names. The third is board, manufacturer, host
     * and product hints. Any match returns true, and an exception while checking falls through to
     * false.
     */
    fun isEmulator(): Boolean {
        try {
            if (Build.MANUFACTURER == "Google" && Build.BRAND == "google"
                    && ((Build.FINGERPRINT.startsWith("google/sdk_gphone_")
                            && Build.FINGERPRINT.endsWith(":user/release-keys")
                            && Build.PRODUCT.startsWith("sdk_gphone_")
                            && Build.MODEL.startsWith("sdk_gphone_"))


                            //alternative
                            || (Build.FINGERPRINT.startsWith("google/sdk_gphone64_")
                            && (Build.FINGERPRINT
                            .endsWith(":userdebug/dev-keys") || Build.FINGERPRINT
                            .endsWith(":user/release-keys"))
                            && Build.PRODUCT.startsWith("sdk_gphone64_") && Build.MODEL
                            .startsWith("sdk_gphone64_")))
            ) {
                return true
            }
            if (Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.startsWith("unknown")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
            ) return true
            // The QC_Reference_Phone board counts only when the manufacturer is not Xiaomi,
            // compared ignoring case. On the brand and device line, both conditions must hold,
            // because && binds tighter than ||.
            if (("QC_Reference_Phone" == Build.BOARD
                            && !"Xiaomi".equals(Build.MANUFACTURER, ignoreCase = true))
                    || Build.MANUFACTURER.contains("Genymotion")
                    || Build.HOST.startsWith("Build")
                    || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                    || "google_sdk" == Build.PRODUCT
            ) return true
        } catch (e: Exception) {
        }
        return false
    }

    val isLeanbackDevice: Boolean
        get() {
            // Below API 21 this is always false, without querying the PackageManager. Otherwise it
            // reports the leanback (TV) system feature.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false
            val pm: PackageManager = context.packageManager
            return pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        }

    val hasHingeAngleSensor: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE)

    /**
     * The density and both dpi getters read the display metrics of the Context's resources at call
     * time.
     */
    fun getDensity(): Float = context.resources.displayMetrics.density

    fun getDpiX(): Float = context.resources.displayMetrics.xdpi

    fun getDpiY(): Float = context.resources.displayMetrics.ydpi

    fun isAutomotive(): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)

    /**
     * The wlan0 MAC address as upper-case hex pairs joined by ':', or an empty string where the
     * system hides it.
     */
    fun getHardwareAddress(): String = try {
        // A missing wlan0 interface, a null address or any thrown exception all give the empty
        // string. For example, bytes 2, 0 and 0xAB format as 02:00:AB.
        NetworkInterface.getByName("wlan0")?.hardwareAddress?.joinToString(":") { "%02X".format(it) } ?: ""
    } catch (e: Exception) {
        ""
    }
}
