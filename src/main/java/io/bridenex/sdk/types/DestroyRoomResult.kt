/*
 * Immutable value pairing a session string with a room id, with the same fields as
 * CreateRoomResult.
 */
package io.bridenex.sdk.types

data class DestroyRoomResult(
    val session: String,
    val roomId: String
)
