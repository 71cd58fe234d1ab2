/*
 * Wraps a Long; JSON whole numbers are read back into this.
 */
package com.eltenix.analytics.internal.domain.events.people

data class PeopleParameterLong(
    var value: Long
): PeopleParameter()
