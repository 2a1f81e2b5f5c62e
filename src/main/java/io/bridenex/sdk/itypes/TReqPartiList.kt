/*
 * Serializable request holding a command, session, optional room id and page.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * roomId is serialized under the key room_id.
 */
@Serializable
data class TReqPartiList(val cmd: REQ_CMD,
                          val session: String,
                          @SerialName("room_id")
                          val roomId: String?,
                          val page: Int?)
