/*
 * Singleton BackendResult case, distinct from FailedResult and SkippedResult.
 */
package com.eltenix.analytics.internal.backend.repository

object EmptyResult : BackendResult()
