/*
 * Converts session descriptions and ICE candidates between the serializable types and their
 * org.webrtc counterparts in both directions. Session types travel as lowercase strings, and only
 * "offer" and "answer" map back to a type.
 */
package io.bridenex.sdk.itypes

import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

fun toSdp(sdp: TSessionDescription): SessionDescription {
    // Unknown types are passed on without a session type
    var sessionType: SessionDescription.Type? = null;

    // Matching is case-sensitive, so "Offer" or "pranswer" leaves the type null.
    when (sdp.type) {
        "offer" -> {
            sessionType = SessionDescription.Type.OFFER
        }
        "answer" -> {
            sessionType = SessionDescription.Type.ANSWER
        }
    }
    return SessionDescription(sessionType, sdp.sdp);
}

fun fromSdp(sdp: SessionDescription): TSessionDescription {
    // For example, OFFER becomes "offer", which toSdp maps back, while PRANSWER becomes
    // "pranswer", which toSdp leaves untyped.
    val type: String = sdp.type.toString().lowercase()
    return TSessionDescription(type = type, sdp = sdp.description)
}

fun toCandidate(candidate: TIceCandidate): IceCandidate {
    // The org.webrtc constructor takes mid and line index before the candidate text.
    return IceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.candidate)
}

fun fromCandidate(candidate: IceCandidate): TIceCandidate {
    return TIceCandidate(candidate.sdp, candidate.sdpMid, candidate.sdpMLineIndex, "candidate")
}
