package com.eltenix.analytics.internal.domain.events.people

/**
 * One user-profile value; the subclasses are its kinds.
 */
sealed class PeopleParameter
