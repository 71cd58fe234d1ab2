/*
 * Wraps another PushListener: every call goes straight to tracker. pushToken also sends the app
 * data, the language and the version of the categories held to the backend, and keeps the parsed
 * categories.
 */
package com.eltenix.analytics.internal.modues.messaging

import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.modues.messaging.objects.MessagingRequestObject
import com.eltenix.analytics.internal.modues.messaging.objects.MessagingResponse
import org.json.JSONObject

/**
 * Passes the push calls to tracker; when a push token is set it also asks the server for the push
 * categories newer than those it keeps.
 */
internal class MessagingCategoriesListener(
    private val tracker: PushListener,
    private val services: ServicesFactory
) : PushListener by tracker {
    /**
     * Null until the first successful request; it can be read from outside but is written only
     * here.
     */
    var categories: MessagingResponse? = null
        private set

    override fun pushToken(token: String, enabled: Boolean) {
        tracker.pushToken(token, enabled)
        val app = services.projectService.getAppData()
        // Sends version 0 when no categories are held, and an empty string when the device
        // language is null.
        val request = MessagingRequestObject(
            app.sdkVersion,
            app.sdkCodeVersion,
            app.appVersion,
            categories?.categoriesVersion ?: 0,
            services.projectService.getDeviceConstants().language ?: ""
        )
        val data = JSONObject()
            .put("sdkVersion", request.sdkVersion)
            .put("sdkCodeVersion", request.sdkCodeVersion)
            .put("appVersion", request.appVersion)
            .put("categoriesVersion", request.categoriesVersion)
            .put("language", request.language)
        // The request runs on the caller's thread; a failure is only logged and leaves the earlier
        // categories in place.
        try {
            categories = services.backend.parseMessaging(data.toString(), services.requestArgs())
        } catch (e: Exception) {
            Logger.error("The push categories were not received", e)
        }
    }
}
