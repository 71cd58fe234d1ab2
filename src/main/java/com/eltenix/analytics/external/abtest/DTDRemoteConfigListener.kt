package com.eltenix.analytics.external.abtest

/**
 * Told when the remote config arrives, when an experiment is about to change it, and when it has
 * changed.
 */
interface DTDRemoteConfigListener {
    fun onReceived(result: DTDRemoteConfigReceiveResult)

    fun onPrepareToChange()

    fun onChanged(result: DTDRemoteConfigChangeResult, ex: Exception? = null)
}

enum class DTDRemoteConfigReceiveResult { Success, Failure }

enum class DTDRemoteConfigChangeResult { Success, Failure }
