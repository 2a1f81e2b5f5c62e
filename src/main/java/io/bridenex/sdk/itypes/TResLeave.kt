package io.bridenex.sdk.itypes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 用户离开房间的应答包数据对象
 */
@Serializable
data class TResLeave(
    var result: String,
    var cmd: RES_CMD,
    var session: String,
    @SerialName("room_id")
    var roomId: String,
    var reason: String? = null
) {
}
