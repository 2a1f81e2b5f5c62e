package io.bridenex.sdk.itypes

/**
 * The commands this SDK sends; name() is the wire string. WS_HEARTBEAT_REQ comes from the server
 * and is sent back unchanged but for the session.
 */
enum class REQ_CMD {
    WS_CREATE_SESSION_REQ,
    WS_SESSION_LIST_REQ,
    WS_MAKE_SIP_NUMBER_REQ,
    WS_CREATE_ROOM_REQ,
    WS_DESTROY_ROOM_REQ,
    WS_ROOM_LIST_REQ,
    WS_JOIN_ROOM_REQ,
    WS_PARTI_LIST_REQ,
    WS_PUBLISH_LIST_REQ,
    WS_SCREEN_LIST_REQ,
    WS_PUBLISH_REQ,
    WS_SUBSCRIBE_REQ,
    WS_SUBSCRIBE_COMP_REQ,
    WS_UNSUBSCRIBE_REQ,
    WS_OFFER_CALL_REQ,
    WS_ANSWER_CALL_REQ,
    WS_MUTE_REQ,
    WS_UNMUTE_REQ,
    WS_MESSAGE_REQ,
    WS_LEAVE_REQ,
    WS_KICKOUT_REQ,
    WS_RECORDING_REQ,
    WS_TRICKLE_REQ,
    WS_HEARTBEAT_REQ,
}
