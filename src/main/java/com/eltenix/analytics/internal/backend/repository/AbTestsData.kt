/*
 * BackendQuery case with mutable fields: experiment records (empty by default), a version (0 by
 * default) and optional user properties (null by default).
 */
package com.eltenix.analytics.internal.backend.repository

import com.eltenix.analytics.internal.domain.events.abTests.ExperimentRecord

internal class AbTestsData : BackendQuery() {
    var abTests: List<ExperimentRecord> = emptyList()
    var version: Long = 0
    var state: UserProperties? = null
}
