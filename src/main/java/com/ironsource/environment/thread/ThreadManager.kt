package com.ironsource.environment.thread

import android.os.Handler
import android.os.Looper

/**
 * A threads manger class to handle all the threads on ironsource mobile.
 * The class is singleton and has loopers to handle callbacks and background threads.
 */
object ThreadManager {

    private val backgroundThread = LooperThread("isadplayer-background")

    private val callbacksThread = LooperThread("isadplayer-publisher-callbacks")

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Each thread must be started before initHandler, because its looper exists only once the
     * thread is running.
     */
    init {
        backgroundThread.apply {
            start()
            initHandler()
        }

        callbacksThread.apply {
            start()
            initHandler()
        }
    }

    /**
     * get the background thread Looper
     */
    @JvmStatic
    fun getBackgroundLooper() = backgroundThread.looper

    /**
     * post an action to the main thread
     */
    fun postToMainThread(action: Runnable) {
        // A zero delay still queues the action, so it runs later even when called from the main
        // thread.
        mainHandler.postDelayed(action, 0)
    }

    /**
     * post an action to the background thread
     */
    fun postToBackgroundThread(action: Runnable) {
        backgroundThread.postTask(action, 0)
    }

    /**
     * post an action to the callbacks thread
     */
    fun postToCallbacksThread(action: Runnable) {
        callbacksThread.postTask(action, 0)
    }
}
