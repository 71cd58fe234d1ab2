package com.eltenix.analytics.internal.platform.repository.utils

import android.content.res.Configuration
import android.content.res.Resources

internal object AndroidUtils {
    /**
     * A large or extra-large screen layout counts as a tablet.
     */
    fun isTablet(): Boolean =
        (Resources.getSystem().configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE
}
