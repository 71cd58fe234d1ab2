package com.eltenix.analytics.internal.modues.observers

import android.os.Handler
import android.os.Looper
import com.eltenix.analytics.internal.backend.repository.BackendUserDataRetry
import com.eltenix.analytics.internal.backend.repository.SummaryBackendData
import com.eltenix.analytics.internal.backend.repository.UserData
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Asks the server for the user data; the eltenix id goes to the holder's listener on the main
 * thread and the user data to onUserData on the incoming queue. A retry answer asks again after
 * its retryAfter seconds.
 */
internal class UserDataRequester(
    private val services: ServicesFactory,
    private val holder: MainThreadCallback
) : IdentifierRequester {
    private val network = Executors.newSingleThreadScheduledExecutor { Thread(it, "eltenix-userdata").apply { isDaemon = true } }
    var onUserData: ((UserData) -> Unit)? = null

    override fun request() {
        network.execute(::load)
    }

    private fun load() {
        try {
            when (val data = services.backend.getBackendData("{}", services.requestArgs())) {
                is SummaryBackendData -> {
                    services.identifications = data.userIdentifications
                    Handler(Looper.getMainLooper()).post { IdentifierDispatcher(holder)(data.userIdentifications.eltenixId) }
                    QueueManager.runIncoming { onUserData?.invoke(data.userData) }
                }
                is BackendUserDataRetry -> network.schedule(::load, data.retryAfter, TimeUnit.SECONDS)
            }
        } catch (e: Exception) {
            Logger.error("The user data was not received", e)
        }
    }
}
