/*
 * Singleton BackendResult case, distinct from EmptyResult and FailedResult.
 */
package com.eltenix.analytics.internal.backend.repository

object SkippedResult : BackendResult()
