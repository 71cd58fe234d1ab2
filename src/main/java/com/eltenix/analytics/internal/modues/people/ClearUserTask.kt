/*
 * Queued task that clears the stored user, but only once the controller's storage is set.
 */
package com.eltenix.analytics.internal.modues.people

class ClearUserTask(
    private val owner: PeopleController
) : () -> Unit {

    private val methodName = "clearUser"

    override fun invoke() {
        if (owner.checkInitialized(methodName)) {
            owner.storage?.clearUser()
        }
    }
}
