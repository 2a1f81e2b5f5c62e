/*
 * Holds one page of rooms of a single room type for a session.
 */
package io.bridenex.sdk.types

data class RoomListResult(
    val session: String,
    val page: Int,
    val count: Int,
    val roomType: PublicTypes.VIDEOROOM_TYPE,
    val list: List<PublicTypes.Room>
)
