// Stand-in for the Play services tasks library: one small task that completes once.
package com.google.android.gms.tasks

class Task<T> internal constructor() {
    /**
     * Reads null before completion or after a failure; Play services' getResult() throws in both
     * cases.
     */
    var result: T? = null
        internal set
    var exception: Exception? = null
        internal set
    var isComplete = false
        internal set
    val isSuccessful get() = isComplete && exception == null
}

class TaskCompletionSource<T> {
    val task = Task<T>()

    fun setResult(result: T) = complete { task.result = result }

    fun setException(exception: Exception) = complete { task.exception = exception }

    private fun complete(outcome: () -> Unit) {
        check(!task.isComplete) { "Task is already complete" }
        outcome()
        task.isComplete = true
    }
}

fun interface Continuation<T, R> {
    @Throws(Exception::class)
    fun then(task: Task<T>): R
}

fun interface SuccessContinuation<T, R> {
    @Throws(Exception::class)
    fun then(result: T): Task<R>
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
