/*
 * Immutable value for a ringing event, pairing user, caller and callee with room and call types.
 */
package io.bridenex.sdk.types

data class EventRinging(
    val cmd: OmniEvent,
    val session: String,
    val userId: String,
    val caller : String,
    val callee : String,
    val roomType : PublicTypes.VIDEOROOM_TYPE,
    val callType : PublicTypes.CALL_TYPE
)
