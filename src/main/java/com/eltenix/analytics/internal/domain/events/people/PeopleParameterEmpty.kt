/*
 * Marks a parameter with no value; converters and JSON treat it as null.
 */
package com.eltenix.analytics.internal.domain.events.people

data class PeopleParameterEmpty(
    var value: Any? = null
): PeopleParameter()
