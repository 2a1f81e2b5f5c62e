package io.bridenex.sdk.itypes

/**
 * The server's replies, one for each request in REQ_CMD; WS_TRICKLE_RES carries the server's own
 * ICE candidates. name() is the wire string.
 */
enum class RES_CMD {
    WS_CREATE_SESSION_RES,
    WS_SESSION_LIST_RES,
    WS_MAKE_SIP_NUMBER_RES,
    WS_CREATE_ROOM_RES,
    WS_DESTROY_ROOM_RES,
    WS_ROOM_LIST_RES,
    WS_JOIN_ROOM_RES,
    WS_PARTI_LIST_RES,
    WS_PUBLISH_LIST_RES,
    WS_SCREEN_LIST_RES,
    WS_PUBLISH_RES,
    WS_SUBSCRIBE_RES,
    WS_SUBSCRIBE_COMP_RES,
    WS_UNSUBSCRIBE_RES,
    WS_OFFER_CALL_RES,
    WS_ANSWER_CALL_RES,
    WS_MUTE_RES,
    WS_UNMUTE_RES,
    WS_MESSAGE_RES,
    WS_LEAVE_RES,
    WS_KICKOUT_RES,
    WS_RECORDING_RES,
    WS_TRICKLE_RES,
}
