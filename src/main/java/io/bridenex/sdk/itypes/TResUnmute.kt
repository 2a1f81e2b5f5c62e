/*
 * Serializable record pairing a command result with its session; reason is optional and defaults
 * to null.
 */
package io.bridenex.sdk.itypes

@kotlinx.serialization.Serializable
data class TResUnmute (
    var result:String,
    var cmd:RES_CMD,
    var session:String,
    var reason:String?=null,
)
