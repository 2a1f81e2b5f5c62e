/*
 * Serializable unsubscribe response with result, command, session, subscription and an optional
 * reason.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.Serializable

@Serializable
data class TResUnsubscribe(var result: String, var cmd: RES_CMD, var session: String, var reason: String? = null, var subscribe: String)
