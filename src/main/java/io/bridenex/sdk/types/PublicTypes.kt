/*
 * Defines enums and kotlinx.serialization data classes that carry room, participant, publisher,
 * screen-share and session data as JSON. The @SerialName annotations map snake_case JSON keys onto
 * camelCase properties. Enum constants are encoded by their own names, so the lowercase constant
 * names are the exact wire strings.
 */
package io.bridenex.sdk.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * PublicTypes has no members of its own and only serves as a namespace, as in PublicTypes.Room.
 */
class PublicTypes
{
    // Renaming a constant changes which JSON string it matches, and any value not listed here
    // makes decoding of Room fail.
    enum class VIDEOROOM_TYPE
    {  audiocall, videocall, audioroom, videoroom, webinar, sipcall, all }

    enum class CALL_TYPE
    {audiocall,videocall,sipcall,none}

    enum class TRACK_TYPE
    { audio, video }

    enum class MESSAGE_ACTION
    { send, whisper, join, leave }

    enum class SESSION_STATE
    { idle, busy }

    enum class MIC_TYPE
    { defaultInEar,speaker }

    enum class CAM_TYPE
    { back,front}

    @Serializable
    data class Room (val subject: String,
                     val secret: Boolean,
                     @SerialName("room_type") val roomType: VIDEOROOM_TYPE,
                     @SerialName("room_id") val roomId: String,
                     val count:Int,
                     @SerialName("start_date") val startDate:Int,
                     @SerialName("end_date") val endDate:Int,
                     @SerialName("reg_date") val regDate:Int,
                     @SerialName("sip_support") val sipSupport:Boolean)

    // Participant, Publisher and ScreenInfo have identical fields but remain distinct,
    // non-interchangeable types.
    @Serializable
    data class Participant (val session: String,
                            @SerialName("call_type") val callType: CALL_TYPE,
                            @SerialName("user_id") val userId: String,
                            @SerialName("user_name") val userName: String)
                            
    @Serializable
    data class Publisher (val session: String,
                          @SerialName("call_type") val callType: CALL_TYPE,
                          @SerialName("user_id") val userId: String,
                          @SerialName("user_name") val userName: String)

    @Serializable
    data class ScreenInfo (val session: String,
                           @SerialName("call_type") val callType: CALL_TYPE,
                           @SerialName("user_id") val userId: String,
                           @SerialName("user_name") val userName: String)

    // SessionInfo carries a SESSION_STATE where the other types hold a session string.
    @Serializable
    data class SessionInfo (val state: SESSION_STATE,
                            @SerialName("call_type") val callType: CALL_TYPE,
                            @SerialName("user_id") val userId: String,
                            @SerialName("user_name") val userName: String)
}
