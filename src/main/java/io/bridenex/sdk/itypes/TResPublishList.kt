/*
 * Holds one page of publishers for a room, decoded by kotlinx.serialization from a response
 * message.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only reason has a default, so it may be absent; any other missing key makes decoding fail.
 */
@Serializable
data class TResPublishList(var result: String
                           , var cmd: RES_CMD
                           , var session: String
                           , var reason: String? = null
                           , var page: Int
                           , var count: Int
                           , @SerialName("room_id") var roomId: String
                           , var list: List<PublicTypes.Publisher>)
