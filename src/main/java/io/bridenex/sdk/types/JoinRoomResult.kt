/*
 * Immutable value holding a session, room id, room type and a screen flag.
 */
package io.bridenex.sdk.types

data class JoinRoomResult(
    val session: String,
    val roomId: String,
    val roomType: PublicTypes.VIDEOROOM_TYPE,
    val screen: Boolean
)
