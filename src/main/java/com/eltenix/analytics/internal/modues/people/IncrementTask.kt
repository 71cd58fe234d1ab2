/*
 * Queued task behind incrementValue: it checks initialization, normalizes and validates the key
 * and value, then passes the result to storage.increment.
 */
package com.eltenix.analytics.internal.modues.people

import com.eltenix.analytics.internal.domain.events.people.PeopleParameter

class IncrementTask(
    private val owner: PeopleController,
    private val key: String,
    private val value: PeopleParameter
) : () -> Unit {

    private val methodName = "increment"

    override fun invoke() {
        if (owner.checkInitialized(methodName)) {
            val validParam = owner.validateParameter(key, value, methodName)

            // Null means the parameter was rejected, so nothing is incremented.
            if (validParam != null) {
                owner.storage?.increment(validParam.key, validParam.peopleParameter)
            }
        }
    }
}
