/*
 * Immutable value recording a user's screen-share event in a session, with room and call types.
 */
package io.bridenex.sdk.types

data class EventScreenShare(
    val cmd: OmniEvent,
    val session: String,
    val userId: String,
    val roomType: PublicTypes.VIDEOROOM_TYPE,
    val callType: PublicTypes.CALL_TYPE

)
