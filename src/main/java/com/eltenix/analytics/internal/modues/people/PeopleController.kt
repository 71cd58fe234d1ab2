/*
 * Routes user property calls through QueueManager.runIncoming, and the queued work does the
 * checks. It confirms that storage is set, maps reserved names via UserProperty, validates with
 * PeopleValidatorRules and drops keys that Validator.isExcluded flags before calling storage.
 * setProperty, incrementValue, unset and clearUser build task objects that call back into
 * checkInitialized and validateParameter, while setPeopleValue and getPeopleValue run inline.
 */
package com.eltenix.analytics.internal.modues.people

import com.eltenix.analytics.internal.domain.events.people.PeopleParameter
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.validator.PeopleValidatorRules
import com.eltenix.analytics.internal.validator.Validator

class PeopleController {

    /**
     * Null until assigned; every queued operation checks it first and logs an error while it is
     * still null.
     */
    var storage: PeopleStorage? = null

    fun setProperty(key: String, value: PeopleParameter) {
        QueueManager.runIncoming(SetTask(this, key, value))
    }

    /**
     * Unlike setProperty, this path skips reserved-name normalization and the reserved value type
     * check, and takes the method name used in messages from the caller.
     */
    fun setPeopleValue(methodName: String, key: String, value: PeopleParameter) {
        QueueManager.runIncoming {
            if (checkInitialized(methodName)) {
                val validKey =
                    PeopleValidatorRules.validateSet(methodName, key, value)

                // Проверить на значения из blacklist
                if (validKey != null) {
                    val excludedTypes = Validator.isExcluded("pl", validKey.key)
                    if (!excludedTypes) {
                        storage?.setValue(validKey.key, validKey.peopleParameter)
                    }
                }
            }
        }
    }

    fun getPeopleValue(
        methodName: String,
        key: String,
        completionHandler: (PeopleParameter?) -> Unit
    ) {
        // If the SDK is not initialized or the key is rejected, completionHandler gets null;
        // otherwise the handler is passed on to storage.getValue.
        QueueManager.runIncoming {
            if (checkInitialized(methodName)) {
                //Без проверки на blacklist
                val newKey = PeopleValidatorRules.validateKey(methodName, key)
                if (newKey != null) {
                    // Reserved names are matched ignoring case, so "Email" is read as "email";
                    // reads get no exclusion check.
                    val userProperty = UserProperty.values().find { userPropertyEnum ->
                        userPropertyEnum.value.equals(newKey, true)
                    }
                    storage?.getValue(userProperty?.value ?: newKey, completionHandler)
                } else {
                    completionHandler(null)
                }
            } else {
                completionHandler(null)
            }
        }
    }

    fun incrementValue(key: String, value: PeopleParameter) {
        QueueManager.runIncoming(IncrementTask(this, key, value))
    }

    fun unset(keys: List<String>) {
        QueueManager.runIncoming(UnsetTask(this, keys))
    }

    fun clearUser() {
        QueueManager.runIncoming(ClearUserTask(this))
    }

    fun checkInitialized(methodName: String): Boolean {
        if (storage == null) {
            Logger.error("In the $methodName method an error has occurred: The SDK is not initialized yet!")
            return false
        }

        return true
    }

    /**
     * Maps a reserved key to its listed spelling and rejects a value of the wrong type for it,
     * then applies validateSet and the exclusion check. For example, "AGE" becomes "age", and if
     * validateReservedValueType(Age, value) is false the result is null.
     */
    internal fun validateParameter(
        key: String,
        value: PeopleParameter,
        methodName: String
    ): PeopleValidatorRules.ValidPeopleParameter? {
        var newKey = key
        var newValue = value
        val userProperty = UserProperty.values().find { userPropertyEnum ->
            userPropertyEnum.value.equals(key, true)
        }
        if (userProperty != null) {
            newKey = userProperty.value

            if (!PeopleValidatorRules.validateReservedValueType(userProperty, newValue)) {
                return null
            }
        }

        // Проверить на значения из blacklist
        val validParam = PeopleValidatorRules.validateSet(methodName, newKey, newValue)
        // An excluded key yields null even when validateSet accepted it.
        val excludedTypes = Validator.isExcluded("pl", newKey)
        return if (!excludedTypes) {
            validParam
        } else {
            null
        }
    }
}
