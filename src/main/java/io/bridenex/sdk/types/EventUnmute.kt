/*
 * Immutable value pairing an event and session with one track type.
 */
package io.bridenex.sdk.types

data class EventUnmute(
    val cmd: OmniEvent,
    val session: String,
    val track: PublicTypes.TRACK_TYPE
)
