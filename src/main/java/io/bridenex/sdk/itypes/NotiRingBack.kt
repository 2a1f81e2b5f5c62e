/*
 * Models a ring-back notification with session, caller, callee and call type for kotlinx
 * serialization.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The call type is serialized under the key call_type, not callType.
 */
@Serializable
data class NotiRingBack(
    val cmd: EVENT_CMD,
    val session: String,
    val event: Boolean,
    val caller: String,
    val callee: String,
    @SerialName("call_type") val callType: PublicTypes.CALL_TYPE,
)
