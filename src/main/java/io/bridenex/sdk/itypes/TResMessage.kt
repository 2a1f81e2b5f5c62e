/*
 * Defines a kotlinx-serializable response record whose reason alone may be null or omitted.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.Serializable

@Serializable
data class TResMessage(
    var result: String,
    var cmd:    RES_CMD,
    var session: String,
    var reason: String? = null,
    var transaction: String
)
