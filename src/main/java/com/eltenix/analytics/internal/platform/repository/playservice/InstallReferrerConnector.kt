/*
 * Connects to the Play Install Referrer service and turns its asynchronous setup callbacks into
 * calls on an InstallReferrerStateCallback. Every callback from connect is posted through
 * QueueManager.runIncoming, so listener code runs as queued work rather than on the thread that
 * delivers the service callback. The client is created lazily without locking. disconnect ends the
 * connection only if the client is ready.
 */
package com.eltenix.analytics.internal.platform.repository.playservice

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.eltenix.analytics.internal.queue.QueueManager

internal class InstallReferrerConnector(
    private val context: Context
) {

    private val client: InstallReferrerClient? by
    lazy(LazyThreadSafetyMode.NONE) {
        InstallReferrerClient
            .newBuilder(context)
            .build()
    }

    fun connect(referrerListener: InstallReferrerStateCallback) {
        client?.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerServiceDisconnected() {
                QueueManager.runIncoming {
                    referrerListener.onDisconnected()
                }
            }

            // An OK response reads the referrer details and hands them on. FEATURE_NOT_SUPPORTED
            // and SERVICE_UNAVAILABLE each map to their own callback. Any other response code
            // produces no listener callback.
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                QueueManager.runIncoming {
                    try {
                        when (responseCode) {
                            InstallReferrerClient.InstallReferrerResponse.OK -> {
                                // A null client or null details fall back to onReferrerNotFound.
                                client?.installReferrer?.let { referrerDetails ->
                                    with(referrerDetails) {
                                        // The fields are read inside the current queued task, and
                                        // delivering them to the listener is posted as a separate
                                        // runIncoming task.
                                        val referrer = installReferrer
                                        val instantParam = googlePlayInstantParam
                                        val installBegin = installBeginTimestampSeconds
                                        val referrerClick = referrerClickTimestampSeconds
                                        QueueManager.runIncoming {
                                            referrerListener.onReferrerData(
                                                referrer,
                                                instantParam,
                                                installBegin,
                                                referrerClick
                                            )
                                        }
                                    }
                                } ?: QueueManager.runIncoming { referrerListener.onReferrerNotFound() }
                            }
                            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> QueueManager.runIncoming { referrerListener.onFeatureNotSupported() }
                            InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> QueueManager.runIncoming { referrerListener.onReferrerFailed() }
                        }
                    } catch (e: Exception) {
                        // Exceptions thrown while reading the details, such as a RemoteException
                        // from the service, are reported as onReferrerFailed.
                        QueueManager.runIncoming { referrerListener.onReferrerFailed() }
                    }
                }
            }
        })
    }

    /**
     * The listener is notified even when no connection was ready to end. It is called directly on
     * the caller's thread, not through QueueManager.
     */
    fun disconnect(referrerListener: InstallReferrerStateCallback){
        if (client?.isReady == true){
            client?.endConnection()
        }
        referrerListener.onDisconnected()


    }
}
