package io.bridenex.sdk.itypes

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class Resolver<T>(private val resolve: (value: T) -> Unit,
                  private val reject: (value: Throwable) -> Unit) {

    fun resolve(value: T) {
        // Explicit invoke calls the property; resolve(value) would pick this method and recurse.
        resolve.invoke(value)
    }

    fun reject(error: Throwable) {
        reject.invoke(error)
    }

}

/**
 * Pairs a Resolver with the Deferred it completes, so callback code can resolve or reject and a
 * coroutine can await the result.
 */
fun <T> makePromise(): Pair<Resolver<T>, Deferred<T>> {
    val deferred = CompletableDeferred<T>()
    return Pair(Resolver({ deferred.complete(it) }, { deferred.completeExceptionally(it) }), deferred)
}
