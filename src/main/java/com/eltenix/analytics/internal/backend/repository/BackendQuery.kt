/*
 * Sealed base for query kinds, so a when over its subclasses can be exhaustive.
 */
package com.eltenix.analytics.internal.backend.repository

sealed class BackendQuery
