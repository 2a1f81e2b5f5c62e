/*
 * Relays peer-connection events to the signaling side. Each ICE candidate found is sent over the
 * websocket as a trickle message tagged with the track type and subscribe id. When gathering
 * completes, a trickle-complete message follows. A newly added stream is forwarded to the
 * registered OmniPeerListener, and the other events are ignored.
 */
package io.bridenex.sdk.webrtc

import io.bridenex.sdk.types.PublicTypes
import io.bridenex.sdk.websocket.WebSocketManager
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver

class PeerConnectionObserver(
  private val ws: WebSocketManager,
  private val session: String,
  private val track: PublicTypes.TRACK_TYPE,
  private var subscribe: String?,
) :
  PeerConnection.Observer {
  private val tag = "OMNI-pcObserver"
  /**
   * Null until set and after removal; streams arriving then are dropped.
   */
  private var listener: OmniPeerListener? = null

  fun setOmniPeerListener(listener: OmniPeerListener) {
    this.listener = listener
  }

  fun removeOmniPeerListener() {
    listener = null
  }

  override fun onSignalingChange(p0: PeerConnection.SignalingState?) {
  }

  override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
  }

  override fun onIceConnectionReceivingChange(p0: Boolean) {
  }

  /**
   * Only the COMPLETE state sends anything, telling the server no more candidates will follow.
   */
  override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {
    if (state == PeerConnection.IceGatheringState.COMPLETE) {
      ws.requestTrickleComp(track, subscribe)
    }
  }

  /**
   * A null candidate is skipped rather than sent.
   */
  override fun onIceCandidate(candidate: IceCandidate?) {
    candidate?.let {
      ws.requestTrickle(track, it, subscribe)
    }
  }

  override fun onIceCandidatesRemoved(p0: Array<out IceCandidate>?) {
  }

  override fun onAddStream(stream: MediaStream?) {
    listener?.onAddStream(stream)
  }

  override fun onRemoveStream(p0: MediaStream?) {
  }

  override fun onDataChannel(p0: DataChannel?) {
  }

  override fun onRenegotiationNeeded() {
  }

  override fun onAddTrack(p0: RtpReceiver?, p1: Array<out MediaStream>?) {
  }
}
