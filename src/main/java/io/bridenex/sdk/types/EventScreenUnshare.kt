/*
 * Immutable value holding an event, its session, a user, room type and call type.
 */
package io.bridenex.sdk.types

data class EventScreenUnshare(
    val cmd: OmniEvent,
    val session: String,
    val userId: String,
    val roomType: PublicTypes.VIDEOROOM_TYPE,
    val callType: PublicTypes.CALL_TYPE
)
