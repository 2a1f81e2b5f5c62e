/*
 * Request payload serialized with kotlinx.serialization: a command, a session string, and a
 * nullable call number and room id.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The properties have no defaults, so callers must pass callNumber and roomId, even as null; they
 * serialize under call_number and room_id.
 */
@Serializable
data class TReqMakeSipNumber(
  val cmd: REQ_CMD,
  val session: String,
  @SerialName("call_number")
  val callNumber: String?,
  @SerialName("room_id")
  val roomId: String?,
)
