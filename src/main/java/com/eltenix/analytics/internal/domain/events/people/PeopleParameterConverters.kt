/*
 * Extension functions that unwrap a people parameter or coerce it into a numeric parameter.
 */
package com.eltenix.analytics.internal.domain.events.people

/**
 * Returns the wrapped value as is; only the empty kind yields null.
 */
fun PeopleParameter.getRawValue(): Any? {
    return when (this) {
        is PeopleParameterString -> this.value
        is PeopleParameterBoolean -> this.value
        is PeopleParameterGender -> this.value
        is PeopleParameterLong -> this.value
        is PeopleParameterDouble -> this.value
        is PeopleParameterEmpty -> null
    }
}

/**
 * Always builds a new instance; non-numeric kinds become 0.0.
 */
fun PeopleParameter.toDoubleParam(): PeopleParameterDouble {
    return when (this) {
        is PeopleParameterDouble -> PeopleParameterDouble(this.value)
        is PeopleParameterLong -> PeopleParameterDouble(this.value.toDouble())
        else -> PeopleParameterDouble(0.0)
    }
}

/**
 * Double to Long truncates toward zero, so 2.9 gives 2 and -2.9 gives -2; non-numeric kinds become
 * 0.
 */
fun PeopleParameter.toLongParam(): PeopleParameterLong {
    return when (this) {
        is PeopleParameterDouble -> PeopleParameterLong(this.value.toLong())
        is PeopleParameterLong -> PeopleParameterLong(this.value)
        else -> PeopleParameterLong(0)
    }
}
