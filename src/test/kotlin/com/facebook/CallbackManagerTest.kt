/*
 * Checks that a callback registered for one request code, on the manager that
 * CallbackManager.Factory creates, gets only the results for that code.
 */
package com.facebook

import android.content.Intent
import com.facebook.internal.CallbackManagerImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallbackManagerTest {
    @Test
    fun aRegisteredCallbackReceivesItsActivityResult() {
        // Cast to CallbackManagerImpl to reach registerCallback.
        val manager = CallbackManager.Factory.create() as CallbackManagerImpl
        val results = mutableListOf<Int>()
        manager.registerCallback(42, object : CallbackManagerImpl.Callback {
            override fun onActivityResult(resultCode: Int, data: Intent?): Boolean {
                results.add(resultCode)
                return true
            }
        })
        // Code 42 reaches the callback, which answers true; code 43 has no callback, so the call
        // returns false and results gains nothing.
        assertTrue(manager.onActivityResult(42, 7, null))
        assertFalse(manager.onActivityResult(43, 7, null))
        assertEquals(listOf(7), results)
    }
}
