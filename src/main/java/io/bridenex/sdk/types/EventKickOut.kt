/*
 * Like EventConnected without a user id: command, session, room type and call type.
 */
package io.bridenex.sdk.types

data class EventKickOut(
    val cmd: OmniEvent,
    val session: String,
    val roomType: PublicTypes.VIDEOROOM_TYPE,
    val callType: PublicTypes.CALL_TYPE,
)
