/*
 * Contract the controller writes user properties through; getValue reports via a completion
 * handler rather than a return value.
 */
package com.eltenix.analytics.internal.modues.people

import com.eltenix.analytics.internal.domain.events.people.PeopleParameter

interface PeopleStorage {

    fun getValue(key: String, completionHandler: (PeopleParameter?) -> Unit)

    fun setValue(key: String, value: PeopleParameter)

    fun increment(key: String, value: PeopleParameter)

    fun unset(keys: List<String>)

    fun clearUser()
}
