/*
 * HandlerThread that runs delayed tasks on its own looper; call start() before initHandler(), and
 * tasks posted earlier are dropped.
 */
package com.ironsource.environment.thread

import android.os.Handler
import android.os.HandlerThread

class LooperThread(name: String) : HandlerThread(name) {
    private var handler: Handler? = null

    fun initHandler() {
        handler = Handler(looper)
    }

    fun postTask(task: Runnable, delay: Long) {
        handler?.postDelayed(task, delay)
    }
}
