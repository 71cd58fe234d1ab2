/*
 * Wraps a String for any text parameter other than gender.
 */
package com.eltenix.analytics.internal.domain.events.people

data class PeopleParameterString(
    var value: String
): PeopleParameter()
