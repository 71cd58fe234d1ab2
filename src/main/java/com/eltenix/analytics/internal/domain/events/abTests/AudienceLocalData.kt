/*
 * Groups a display diagonal, an optional country, language and source, and an integer user level.
 */
package com.eltenix.analytics.internal.domain.events.abTests

internal data class AudienceLocalData(
    val displayDiagonal: Double,
    val country: String?,
    val language: String?,
    val source: String?,
    val userLevel: Int
)
