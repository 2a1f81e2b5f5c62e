/*
 * Serializable request body describing a call between caller and callee within a session.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized keys match property names, except callType, which is written as call_type.
 */
@Serializable
internal data class TReqOfferCall(
    val cmd: REQ_CMD,
    val session: String,
    @SerialName("call_type")
    val callType: PublicTypes.CALL_TYPE,
    val caller: String,
    val callee: String,
    val record: Boolean
)
