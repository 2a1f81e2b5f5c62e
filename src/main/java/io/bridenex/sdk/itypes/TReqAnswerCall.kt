/*
 * Serializable request payload carrying a command, session, call type, caller and callee.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * callType is encoded under the key call_type; every other key keeps its property name.
 */
@Serializable
data class TReqAnswerCall(
    val cmd: REQ_CMD,
    val session: String,
    @SerialName("call_type")
    val callType: PublicTypes.CALL_TYPE,
    val caller: String,
    val callee: String
)
