/*
 * Holds a boolean people parameter as one PeopleParameter kind.
 */
package com.eltenix.analytics.internal.domain.events.people

data class PeopleParameterBoolean(
    var value: Boolean
): PeopleParameter()
