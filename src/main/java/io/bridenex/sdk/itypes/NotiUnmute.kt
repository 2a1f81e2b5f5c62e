package io.bridenex.sdk.itypes

/**
 * WS_UNMUTE_NOTI carries the same keys as WS_MUTE_NOTI.
 */
typealias NotiUnmute = NotiMute
