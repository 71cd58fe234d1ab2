/*
 * A sealed set of typed wrappers that carry one column value between EventParam and SQLite.
 * readParams creates them, and the selection builders dispatch on them. Each variant overrides
 * toString to print a short tag with its payload. The variants declared with var can be changed
 * after creation, and that changes their equals and hashCode results.
 */
package com.eltenix.analytics.internal.storage.sqlite

internal sealed class SqlValue {
    data class StringValue(val string: String) : SqlValue() {
        override fun toString() = "String(string=$string)"
    }

    data class StringOrNullValue(val string: String?) : SqlValue() {
        override fun toString() = "StringOrNull(string=$string)"
    }

    data class LongOrNullValue(val long: Long?) : SqlValue() {
        override fun toString() = "LongOrNull(aLong=$long)"
    }

    data class LongValue(val long: Long) : SqlValue() {
        override fun toString() = "Long(aLong=$long)"
    }

    data class IntValue(val int: Int) : SqlValue() {
        override fun toString() = "Int(anInt=$int)"
    }

    data class IntOrNullValue(var int: Int?) : SqlValue() {
        override fun toString() = "IntOrNull(anInt=$int)"
    }

    data class BooleanValue(val boolean: Boolean) : SqlValue() {
        override fun toString() = "Boolean(aBoolean=$boolean)"
    }

    /**
     * The default of 0.0 lets DoubleValue() be built with no argument.
     */
    data class DoubleValue(var double: Double = 0.0) : SqlValue() {
        override fun toString() = "Double(aDouble=$double)"
    }

    data class DoubleOrNullValue(var double: Double?) : SqlValue() {
        override fun toString() = "DoubleOrNull(aDouble=$double)"
    }
}
