/*
 * Immutable value holding a message event's session, sender, action, timestamp and nullable text.
 */
package io.bridenex.sdk.types

data class EventMessage(
    val cmd: OmniEvent,
    val session: String,
    val timestamp: Int,
    val action: PublicTypes.MESSAGE_ACTION,
    val userId: String,
    val userName: String,
    val message : String?
)
