/*
 * Immutable value carrying caller, callee and call type for a ring-back event in a session.
 */
package io.bridenex.sdk.types

data class EventRingBack(
    val cmd: OmniEvent,
    val session: String,
    val caller : String,
    val callee : String,
    val callType : PublicTypes.CALL_TYPE,
)
