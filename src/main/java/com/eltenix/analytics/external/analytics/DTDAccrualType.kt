package com.eltenix.analytics.external.analytics

/**
 * How a currency was accrued; value is the number stored with each accrual record.
 */
enum class DTDAccrualType(val value: Long) {
    Earned(0),
    Bought(1)
}
