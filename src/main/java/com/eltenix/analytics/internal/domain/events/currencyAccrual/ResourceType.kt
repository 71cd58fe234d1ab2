package com.eltenix.analytics.internal.domain.events.currencyAccrual

/**
 * Kind of an accrued resource; value is what its record stores.
 */
internal enum class ResourceType(val value: Long) {
    Currency(0),
    Item(1)
}
