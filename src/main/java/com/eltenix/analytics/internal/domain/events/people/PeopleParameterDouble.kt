/*
 * Wraps a Double value as a numeric people parameter.
 */
package com.eltenix.analytics.internal.domain.events.people

data class PeopleParameterDouble(
    var value: Double
): PeopleParameter()
