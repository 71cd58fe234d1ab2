// Stand-in for Huawei HMS's task API (not served by any registry): a task that is already done,
// with a result or a failure, and calls each listener added for its outcome at once.
package com.huawei.hmf.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class Task<T> private constructor(private val result: T?, private val failure: Exception?) {
    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        @Suppress("UNCHECKED_CAST")
        if (failure == null) listener.onSuccess(result as T)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        failure?.let { listener.onFailure(it) }
        return this
    }

    companion object {
        fun <T> of(block: () -> T): Task<T> = try {
            Task(block(), null)
        } catch (e: Exception) {
            Task(null, e)
        }
    }
}
