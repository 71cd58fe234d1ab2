/*
 * Turns request ids into a header map and wraps it with the JSON body as JsonRequestContent.
 * DeviceId is always set, each other id only when it is non-null, and the X-Id-Encoding marker is
 * always added. Which values go out base64-encoded is decided later by whichever header getter the
 * network layer calls on the returned content.
 */
package com.eltenix.analytics.internal.backend.repository.json

import com.eltenix.analytics.internal.backend.repository.BackendRequestArgs
import com.eltenix.analytics.internal.backend.repository.JsonRequestContent
import com.eltenix.analytics.internal.network.IRequestContent

class JsonRequestFactory : RequestFactory {
    override fun createRequest(json: String, ids: BackendRequestArgs): IRequestContent {
        mutableMapOf<String, String>().apply {
            put("DeviceId", ids.deviceId)
            ids.previousDeviceId?.let { put("PreviousDeviceId", it) }
            ids.userId?.let { put("UserId", it) }
            ids.previousUserId?.let { put("PreviousUserId", it) }
            // EltenixId, CrossPlatformEltenixId and EltenixIdTimestamp are not in
            // JsonRequestContent's encoded list, so they stay in toString form even in the base64
            // header view.
            ids.eltenixId?.let { put("EltenixId", it.toString()) }
            ids.crossPlatformEltenixId?.let {
                put(
                    "CrossPlatformEltenixId",
                    it.toString()
                )
            }
            ids.eltenixIdTimestamp?.let {
                put(
                    "EltenixIdTimestamp",
                    it.toString()
                )
            }
            // The marker is added whatever header view is later used, and it is never encoded
            // itself because its name is not in the encoded list.
            put("X-Id-Encoding", "base64")
        }.also {
            // This return exits createRequest from inside the inline also block, handing back
            // content built on the finished map.
            return JsonRequestContent(json, it)
        }
    }
}
