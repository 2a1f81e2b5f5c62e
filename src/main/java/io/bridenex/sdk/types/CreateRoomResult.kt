/*
 * Immutable value pairing a session string with a room id; equality compares both fields.
 */
package io.bridenex.sdk.types

data class CreateRoomResult(
    val session: String,
    val roomId: String
)
