/*
 * Reads this app's own package metadata from the PackageManager on every access, with nothing
 * cached. If the app's own package can't be found, the version getters return 0L or an empty
 * string instead of throwing.
 */
package com.eltenix.analytics.internal.platform.repository.android

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

class AppPackageInfo(private val context: Context) {
    val versionCode: Long
        get() = try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // API 28 and later expose the full 64-bit version code, while older releases only have
            // the int field, which is widened here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            0L
        }

    val installerPackageName: String
        get() =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From API 30 this reports the initiating installer. A null from either API
                // becomes an empty string.
                context.packageManager.getInstallSourceInfo(context.packageName).initiatingPackageName ?: ""
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getInstallerPackageName(context.packageName) ?: ""
            }

    /**
     * Empty string when this app's own package can't be found.
     */
    fun getAppVersionName(): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    fun getAppPackage(): String = context.packageName
}
