package com.facebook

import android.content.Intent
import com.facebook.internal.CallbackManagerImpl

/** Manager that dispatches activity results to registered callbacks. */
public interface CallbackManager {
  /** Object that holds the parameters from the activity result. */
  public data class ActivityResultParameters(
      val requestCode: Int,
      val resultCode: Int,
      val data: Intent?
  )

  /**
   * Receives an activity result's request code, result code and optional data, and returns a
   * Boolean.
   */
  public fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

  /**
   * Each create call returns a new CallbackManagerImpl; keep one instance and pass every activity
   * result to it.
   */
  public object Factory {
    /**
     * Creates a new CallbackManager.
     *
     * @return The callbackManager.
     */
    @JvmStatic
    public fun create(): CallbackManager = CallbackManagerImpl()
  }
}
