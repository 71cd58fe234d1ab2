/*
 * Connects to the install referrer service through InstallReferrerConnector and turns its
 * callbacks and thrown failures into InstallReferrerState values or listener calls. One callback
 * object is passed to every connect call. It forwards to whatever listener is stored at that
 * moment, which is the one most recently given to fetchInstallReferrer. fetchInstallReferrer
 * reports everything through the state listener, while startConnection reports only thrown
 * failures, through a separate error listener.
 */
package com.eltenix.analytics.internal.platform.repository

import android.os.DeadObjectException
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerConnector
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerErrorListener
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerState
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerStateCallback
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerStateListener

internal class InstallReferrerRepository(val referrerClient: InstallReferrerConnector) :
    InstallReferrerSource {

    /**
     * Events are dropped while no listener is stored. A missing referrer maps to OtherError and a
     * failed one to ServiceUnavailable, while a disconnect calls onDisconnected instead of sending
     * a state.
     */
    val callback = object : InstallReferrerStateCallback {
        override fun onReferrerData(
            installReferrer: String,
            googlePlayInstantParam: Boolean,
            referrerClickTimestampServerSeconds: Long,
            installBeginTimestampServerSeconds: Long
        ) {

            listener?.onStateReceived(
                InstallReferrerState.InstallReferrerData(
                    installReferrer,
                    googlePlayInstantParam,
                    referrerClickTimestampServerSeconds,
                    installBeginTimestampServerSeconds
                )
            )
        }

        override fun onFeatureNotSupported() {
            listener?.onStateReceived(InstallReferrerState.FeatureNotSupported)
        }

        override fun onReferrerNotFound() {
            listener?.onStateReceived(InstallReferrerState.OtherError)
        }

        override fun onDisconnected() {
            listener?.onDisconnected()
        }

        override fun onReferrerFailed() {
            listener?.onStateReceived(InstallReferrerState.ServiceUnavailable)
        }
    }


    private var listener: ReferrerStateListener? = null

    override fun fetchInstallReferrer(installReferrerListener: ReferrerStateListener) {

        try {
            // Stored before connecting so that callbacks from this connection reach this listener;
            // a later call replaces it.
            listener = installReferrerListener
            // Failures thrown by connect are reported directly as states. DeadObjectException must
            // be caught before the general Exception branch, and NoClassDefFoundError, being an
            // Error rather than an Exception, needs its own branch.
            referrerClient.connect(callback)
        } catch (e: SecurityException) {
            installReferrerListener.onStateReceived(InstallReferrerState.ServiceDisconnected)
        } catch (e: NoClassDefFoundError) {
            installReferrerListener.onStateReceived(InstallReferrerState.DeveloperError)
        } catch (e: DeadObjectException) {
            installReferrerListener.onStateReceived(InstallReferrerState.UnknownState)
        } catch (e: Exception) {
            installReferrerListener.onStateReceived(InstallReferrerState.ServiceUnavailable)
        }
    }

    /**
     * Reuses the shared callback without replacing the stored listener, so connection results go
     * to the listener from an earlier fetchInstallReferrer, or nowhere if there was none.
     */
    override fun startConnection(installReferrerListener: InstallReferrerErrorListener) {
        try {
            referrerClient.connect(callback)
        } catch (e: NoClassDefFoundError) {
            installReferrerListener.onLibraryNotFound()
        } catch (e: DeadObjectException) {
            installReferrerListener.onConnectionFailed()
        } catch (e: Exception) {
            installReferrerListener.onConnectionFailed()
        }
    }

}
