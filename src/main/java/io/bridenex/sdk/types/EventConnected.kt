/*
 * Carries the same five fields as EventBroadcast but remains a distinct type.
 */
package io.bridenex.sdk.types

data class EventConnected(
    val cmd: OmniEvent,
    val session: String,
    val userId: String,
    val roomType: PublicTypes.VIDEOROOM_TYPE,
    val callType: PublicTypes.CALL_TYPE,
)
