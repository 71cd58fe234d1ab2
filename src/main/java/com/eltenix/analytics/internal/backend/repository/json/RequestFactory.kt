/*
 * Single-method contract that turns a JSON body and caller identifiers into request content for
 * the network layer.
 */
package com.eltenix.analytics.internal.backend.repository.json

import com.eltenix.analytics.internal.backend.repository.BackendRequestArgs
import com.eltenix.analytics.internal.network.IRequestContent

interface RequestFactory {
    fun createRequest(json: String, ids: BackendRequestArgs): IRequestContent
}
