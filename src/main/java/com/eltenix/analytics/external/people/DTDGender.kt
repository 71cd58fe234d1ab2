package com.eltenix.analytics.external.people

/**
 * value is what the user profile reports for the gender.
 */
enum class DTDGender(val value: Int) {
    Unknown(0),
    Male(1),
    Female(2)
}
