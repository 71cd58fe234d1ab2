package com.eltenix.analytics.internal.platform.repository.android

import android.os.Build

class ManufacturerChecker {

    val manufacturer: Unit
        get() {
            val manu = Build.MANUFACTURER
        }
}
