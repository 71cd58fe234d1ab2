/*
 * Queued task behind setProperty: after the initialization check it runs validateParameter and
 * stores the accepted key and value via storage.setValue.
 */
package com.eltenix.analytics.internal.modues.people

import com.eltenix.analytics.internal.domain.events.people.PeopleParameter

class SetTask(
    private val owner: PeopleController,
    private val key: String,
    private val value: PeopleParameter
) : () -> Unit {

    private val methodName = "set"

    override fun invoke() {
        if (owner.checkInitialized(methodName)) {
            val validParam = owner.validateParameter(key, value, methodName)

            // A rejected parameter leaves storage untouched.
            if (validParam != null) {
                owner.storage?.setValue(validParam.key, validParam.peopleParameter)
            }
        }
    }
}
