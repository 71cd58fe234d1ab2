/*
 * Returns Build.MANUFACTURER, or an empty string when it is null.
 */
package com.eltenix.analytics.internal.platform.repository.android

import android.os.Build

class ManufacturerChecker {

    fun checkManufacturer(): String = Build.MANUFACTURER ?: ""
}
