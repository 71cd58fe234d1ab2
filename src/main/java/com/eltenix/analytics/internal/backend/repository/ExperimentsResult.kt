/*
 * BackendResult case holding a mutable experiments list, empty by default.
 */
package com.eltenix.analytics.internal.backend.repository

class ExperimentsResult : BackendResult() {
    var experiments: List<InvolvedExperiment> = emptyList()
}
