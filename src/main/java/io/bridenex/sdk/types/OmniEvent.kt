/*
 * Enumerates fourteen event kinds; each constant's ordinal follows its position in this
 * declaration.
 */
package io.bridenex.sdk.types

enum class OmniEvent {
    LEAVE_EVENT, KICKOUT_EVENT, BROADCASTING_EVENT, RINGBACK_EVENT,
    RINGING_EVENT, CONNECTED_EVENT, SCREEN_SHARE_EVENT, SCREEN_UNSHARE_EVENT, MUTE_EVENT,
    UNMUTE_EVENT, MESSAGE_EVENT, ACCEPT_EVENT, REJECT_EVENT, REPORT_EVENT
}
