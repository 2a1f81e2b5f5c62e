/*
 * Lists eleven notification command constants; they carry no data beyond their declared order.
 */
package io.bridenex.sdk.itypes

enum class EVENT_CMD {
    WS_LEAVE_NOTI,
    WS_KICKOUT_NOTI,
    WS_BROADCAST_NOTI,
    WS_RINGBACK_NOTI,
    WS_RINGING_NOTI,
    WS_CALL_CONNECTED_NOTI,
    WS_SCREEN_SHARE_NOTI,
    WS_SCREEN_UNSHARE_NOTI,
    WS_MUTE_NOTI,
    WS_UNMUTE_NOTI,
    WS_MESSAGE_NOTI,
}
