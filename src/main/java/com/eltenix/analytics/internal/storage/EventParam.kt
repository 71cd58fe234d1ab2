package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * One named column value of a stored record.
 */
internal data class EventParam(val name: String, var value: SqlValue)

internal fun List<EventParam>.containsName(name: String): EventParam? = firstOrNull { it.name == name }
