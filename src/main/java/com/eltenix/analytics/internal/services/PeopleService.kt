package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.domain.events.people.CheatEvent
import com.eltenix.analytics.internal.domain.events.people.PeopleCard
import com.eltenix.analytics.internal.domain.events.people.PeopleLogEvent
import com.eltenix.analytics.internal.domain.events.people.PeopleParameter
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterBoolean
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterDouble
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterEmpty
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterLong
import com.eltenix.analytics.internal.domain.events.people.TesterStatusEvent
import com.eltenix.analytics.internal.domain.events.people.toDoubleParam
import com.eltenix.analytics.internal.domain.events.people.toLongParam
import com.eltenix.analytics.internal.modues.people.PeopleStorage
import com.eltenix.analytics.internal.modues.people.UserProperty
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import com.eltenix.analytics.internal.storage.sqlite.SqliteStorage

/**
 * The current user's profile, one PeopleCard per user in the store. Every change marks its key;
 * takeLogEvent turns the marked keys into one PeopleLogEvent. onChanged is told of each change;
 * the cheater and tester events go to record, which checks tracking as for any event.
 */
internal class PeopleService(
    private val storage: SqliteStorage,
    private val users: UserService,
    private val sessionId: () -> Long
) : PeopleStorage {
    var onChanged: (() -> Unit)? = null
    var record: ((Event) -> Unit)? = null

    override fun getValue(key: String, completionHandler: (PeopleParameter?) -> Unit) {
        completionHandler(card().properties[key])
    }

    override fun setValue(key: String, value: PeopleParameter) {
        change { it.properties[key] = value; it.changedKeys.add(key) }
        if (value is PeopleParameterBoolean) {
            when (key) {
                UserProperty.Cheater.value -> record?.invoke(CheatEvent(sessionId(), users.getUserLevel(), value.value))
                UserProperty.Tester.value -> record?.invoke(TesterStatusEvent(sessionId(), users.getUserLevel(), value.value))
            }
        }
    }

    /**
     * Adds to the stored number; a missing or non-number value counts as zero, and a double on
     * either side gives a double.
     */
    override fun increment(key: String, value: PeopleParameter) {
        change {
            val old = it.properties[key] ?: PeopleParameterLong(0)
            it.properties[key] = if (old is PeopleParameterDouble || value is PeopleParameterDouble) {
                PeopleParameterDouble(old.toDoubleParam().value + value.toDoubleParam().value)
            } else {
                PeopleParameterLong(old.toLongParam().value + value.toLongParam().value)
            }
            it.changedKeys.add(key)
        }
    }

    override fun unset(keys: List<String>) {
        change { card -> keys.forEach { card.properties.remove(it) }; card.changedKeys.addAll(keys) }
    }

    override fun clearUser() {
        change { it.properties.clear(); it.changedKeys.clear(); it.cleared = true }
    }

    /**
     * The whole profile, or only the values of the keys changed since the last log event.
     */
    fun getParameters(isPeople: Boolean): Map<String, PeopleParameter>? {
        val card = card()
        return if (isPeople) card.properties else card.changedKeys.associateWith { card.properties[it] ?: PeopleParameterEmpty() }
    }

    /**
     * The changes since the last call as one event: a cleared profile gives null parameters, and
     * the keys changed after the clear go with the next call.
     */
    fun takeLogEvent(): PeopleLogEvent? {
        val card = card()
        if (!card.cleared && card.changedKeys.isEmpty()) return null
        val event = PeopleLogEvent(users.getUserLevel(), sessionId(), if (card.cleared) null else getParameters(false), null)
        if (card.cleared) card.cleared = false else card.changedKeys.clear()
        storage.save(card)
        return event
    }

    private fun change(block: (PeopleCard) -> Unit) {
        val card = card()
        block(card)
        card.changedKeys = card.changedKeys.distinct().toMutableList()
        card.updated = true
        storage.save(card)
        onChanged?.invoke()
    }

    private fun card(): PeopleCard {
        val userId = users.current.id
        return storage.select({ PeopleCard() }, listOf(EventParam("userId", SqlValue.LongValue(userId)))).firstOrNull()
            ?: PeopleCard(userId = userId).also { storage.save(it) }
    }
}
