/*
 * Immutable value naming the track type a mute event affects within a session.
 */
package io.bridenex.sdk.types

data class EventMute(
    val cmd: OmniEvent,
    val session: String,
    val track: PublicTypes.TRACK_TYPE
)
