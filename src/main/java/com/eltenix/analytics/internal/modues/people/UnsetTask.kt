/*
 * Queued task behind unset: it maps each key onto a reserved name where one matches, validates the
 * list, drops excluded keys and unsets the rest.
 */
package com.eltenix.analytics.internal.modues.people

import com.eltenix.analytics.internal.validator.PeopleValidatorRules
import com.eltenix.analytics.internal.validator.Validator

class UnsetTask(
    private val owner: PeopleController,
    private val keys: List<String>
) : () -> Unit {

    private val methodName = "unset"

    override fun invoke() {
        if (owner.checkInitialized(methodName)) {
            val newKeys = mutableListOf<String>()
            // For example, "EMAIL" becomes "email", while unknown keys pass through unchanged.
            keys.forEach { key ->
                val userPropertyEnum = UserProperty.values().find { userPropertyEnum ->
                    userPropertyEnum.value.equals(key, true)
                }
                if (userPropertyEnum != null) {
                    newKeys.add(userPropertyEnum.value)
                } else {
                    newKeys.add(key)
                }
            }

            // Проверить на значения из blacklist
            val list = mutableListOf<String>()
            // Only keys returned by validateUnset go on to the exclusion check.
            val validKeys = PeopleValidatorRules.validateUnset(methodName, newKeys)
            validKeys.forEach { key ->
                val excludedTypes = Validator.isExcluded("pl", key)
                if (!excludedTypes) {
                    list.add(key)
                }
            }

            // An empty list, such as when every key was rejected, means storage is not called at
            // all.
            if (list.isNotEmpty()) {
                owner.storage?.unset(list)
            }
        }
    }
}
