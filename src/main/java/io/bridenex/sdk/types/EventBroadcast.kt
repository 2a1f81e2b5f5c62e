/*
 * Holds an OmniEvent command with session, user id, room type and call type.
 */
package io.bridenex.sdk.types

data class EventBroadcast(
    val cmd: OmniEvent,
    val session: String,
    val userId: String,
    val roomType: PublicTypes.VIDEOROOM_TYPE,
    val callType: PublicTypes.CALL_TYPE,
)
