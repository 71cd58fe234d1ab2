/*
 * Wraps a DTDGender; JSON reading matches it by enum name.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.external.people.DTDGender

data class PeopleParameterGender(
    var value: DTDGender
): PeopleParameter()
