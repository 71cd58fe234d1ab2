/*
 * Checks user-profile keys and values before they are set or unset. Keys go through
 * ValidatorRules.isName and string values through ValidatorRules.isString, and each reserved key
 * must carry the value kind listed for it.
 */
package com.eltenix.analytics.internal.validator

import com.eltenix.analytics.internal.domain.events.people.PeopleParameter
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterBoolean
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterDouble
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterEmpty
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterGender
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterLong
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterString
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.modues.people.UserProperty

/**
 * The checks of user-profile keys and values. A rejected key or value is logged.
 */
internal object PeopleValidatorRules {

    data class ValidPeopleParameter(val key: String, val peopleParameter: PeopleParameter)

    fun validateSet(method: String, key: String, value: PeopleParameter): ValidPeopleParameter? {
        val validKey = validateKey(method, key) ?: return null
        /**
         * Only string values are length-checked: a 300-character string is rejected, while a long,
         * double or boolean passes as is.
         */
        if (value is PeopleParameterString && !ValidatorRules.isString(method, validKey, value.value)) return null
        return ValidPeopleParameter(validKey, value)
    }

    fun validateKey(method: String, key: String): String? =
        key.takeIf { ValidatorRules.isName(method, "key", it) }

    /**
     * Reserved keys take one kind of value each; an empty value is accepted for any of them.
     */
    fun validateReservedValueType(property: UserProperty, value: PeopleParameter): Boolean {
        // An empty value short-circuits the check, so clearing any reserved key passes; otherwise
        // Age, for example, takes a long or a double but not a string.
        val valid = value is PeopleParameterEmpty || when (property) {
            UserProperty.Name, UserProperty.Email, UserProperty.Phone, UserProperty.Photo -> value is PeopleParameterString
            UserProperty.Gender -> value is PeopleParameterGender
            UserProperty.Age -> value is PeopleParameterLong || value is PeopleParameterDouble
            UserProperty.Cheater, UserProperty.Tester -> value is PeopleParameterBoolean
        }
        if (!valid) {
            Logger.error("The reserved key ${property.value} can't take the value $value")
        }
        return valid
    }

    /**
     * Bad keys are dropped, each one logged by isName, and the rest are kept in order; if no key
     * fails, the whole list comes back.
     */
    fun validateUnset(method: String, keys: List<String>): List<String> = keys.filter { validateKey(method, it) != null }
}
