/*
 * Stateless singleton case of the sealed BackendQuery, compared by identity.
 */
package com.eltenix.analytics.internal.backend.repository

object AbTestQuery : BackendQuery()
