package io.bridenex.sdk.itypes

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
