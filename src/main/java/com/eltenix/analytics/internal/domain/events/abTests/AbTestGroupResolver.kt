package com.eltenix.analytics.internal.domain.events.abTests

/**
 * The A/B test group a device falls in by its form factor.
 */
internal object AbTestGroupResolver {
    fun resolve(formFactor: Int): Int = formFactor
}
