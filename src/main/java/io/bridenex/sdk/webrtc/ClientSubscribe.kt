/*
 * Receives a remote video stream over a WebRTC peer connection and draws it in a
 * SurfaceViewRenderer. subscribe builds a PeerConnectionObserver, opens the connection, adds a
 * video transceiver, applies the server's offer and sends the answer back over the websocket. When
 * the stream arrives, the listener attaches its first video track to the view on the main thread.
 * bind moves that track to another view, and freeResources tears everything down.
 */
package io.bridenex.sdk.webrtc

import android.content.Context
import io.bridenex.sdk.itypes.TResSubscribe
import io.bridenex.sdk.itypes.fromSdp
import io.bridenex.sdk.itypes.toSdp
import io.bridenex.sdk.types.PublicTypes
import io.bridenex.sdk.websocket.WebSocketManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.webrtc.EglBase
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.RtpTransceiver
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

class ClientSubscribe(
  context: Context,
  ws: WebSocketManager,
  session: String,
  turnId: String,
  turnSecret: String,
  eglBase: EglBase,
) :
  WebRTCCommon(
    context,
    ws,
    session,
    turnId,
    turnSecret,
    eglBase,
  ) {
  private val tag = "OMNI-subscriber"
  var remoteStream: MediaStream? = null
  var remoteView: SurfaceViewRenderer? = null
  var remoteVideoTrack: VideoTrack? = null
  private var pcObserver: PeerConnectionObserver? = null

  /**
   * Releases both the old and the new view before initializing the new one; the new view becomes
   * remoteView only if a track already exists.
   */
  fun bind(view: SurfaceViewRenderer) {
    CoroutineScope(Dispatchers.Main).launch {
      remoteView?.release()
      view.release()
      view.init(eglBase.eglBaseContext, null)
      if (remoteVideoTrack != null) {
        remoteView = view
        remoteVideoTrack!!.addSink(view)
      }
    }
  }

  internal suspend fun subscribe(res: TResSubscribe, view: SurfaceViewRenderer) {
    pcObserver =
      PeerConnectionObserver(
        ws,
        session,
        PublicTypes.TRACK_TYPE.video,
        res.subscribe,
      )

    newPeerConnection(pcObserver!!)
    remoteView = view

    // Registered before the offer is applied, so that a stream reported once it is applied reaches
    // this listener.
    pcObserver!!.setOmniPeerListener(
      object : OmniPeerListener {
        override fun onAddStream(stream: MediaStream?) {
          CoroutineScope(Dispatchers.Main).launch {
            remoteView!!.init(eglBase.eglBaseContext, null)
            if (stream != null) {
              remoteStream = stream
              // Only the first video track of the stream is rendered.
              remoteVideoTrack = stream.videoTracks[0]
              remoteVideoTrack!!.addSink(remoteView)
            }
          }
        }
      },
    )

    pc!!.addTransceiver(
      MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO,
      RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.SEND_RECV),
    )

    val offer = toSdp(res.jsep)
    setRemoteDescription(offer)
    val answer = createAnswer(true, false)
    setLocalDescription(answer)
    // Sends the answer SDP back under the same subscribe id that tagged the offer.
    ws.requestSubscribeComp(res.subscribe, fromSdp(answer))
  }

  /**
   * The listener is removed first so late stream callbacks stop touching the view; the connection
   * is kept in closedPc so disposal can wait.
   */
  internal fun freeResources() {
    pcObserver?.removeOmniPeerListener()
    pcObserver = null

    pc?.close()
    val closedPc = pc
    pc = null

    remoteVideoTrack?.setEnabled(false)
    remoteVideoTrack = null

    remoteView?.release()
    // Disposed only after the track is used: disposing the connection disposes its remote streams.
    closedPc?.dispose()
    disposePeerConnectionFactory()
  }
}
