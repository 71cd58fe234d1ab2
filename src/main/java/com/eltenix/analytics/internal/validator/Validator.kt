package com.eltenix.analytics.internal.validator

import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.logger.Logger

/**
 * Answers whether the server's config excludes an event, and checks numeric bounds.
 */
internal object Validator {

    /**
     * The config the library applied last; with none, nothing is excluded.
     */
    @Volatile
    var config: ConfigEntry? = null

    /**
     * A code listed with no keys is excluded as a whole; otherwise only the listed keys are.
     */
    fun isExcluded(code: String, key: Any?): Boolean {
        val keys = config?.exclusions?.get(code) ?: return false
        return keys.isEmpty() || (key != null && key.toString() in keys)
    }

    fun inInterval(method: String, argument: String, value: Int, min: Int, max: Int): Boolean {
        if (value < min || value > max) {
            Logger.error("In the $method method: $argument $value is out of the range [$min, $max]")
            return false
        }
        return true
    }
}
