/*
 * Holds only an OmniEvent command and a session string, with no room or call type.
 */
package io.bridenex.sdk.types

data class EventLeave(
    val cmd: OmniEvent,
    val session: String
)
