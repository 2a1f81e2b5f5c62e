package io.bridenex.sdk.webrtc

import android.content.Context
import android.media.AudioManager
import android.util.Log
import io.bridenex.sdk.itypes.TResAddTrackDC
import io.bridenex.sdk.itypes.TReqAddTrackDC
import io.bridenex.sdk.itypes.TResPublish
import io.bridenex.sdk.itypes.fromSdp
import io.bridenex.sdk.itypes.toSdp
import io.bridenex.sdk.types.PublicTypes
import io.bridenex.sdk.websocket.WebSocketManager
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.DataChannel
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.RtpTransceiver

/**
 * Publishes one local audio track on the peer connection it inherits, then answers renegotiation
 * offers that arrive over a data channel. The fields below are filled by publish and released by
 * freeResources, so publish must run before any other use.
 */
internal class ClientAudio (
    context: Context,
    ws: WebSocketManager,
    session: String,
    turnId:String,
    turnSecret:String,
    eglBase: EglBase
) : WebRTCCommon(context, ws, session, turnId, turnSecret, eglBase) {
    private var mediaStream: MediaStream? = null
    private var audioConstraints: MediaConstraints? = null
    private var audioSource: AudioSource? = null
    private var localAudioTrack: AudioTrack? = null
    private var roomType: PublicTypes.VIDEOROOM_TYPE? = null
    private var pcObserver: PeerConnectionObserver?= null
    private var dataChannel: DataChannel? = null

    /**
     * Log tag used for the warning written when renegotiation over the data channel fails.
     */
    val tag = "OMNI-audio"

    // publish the audio, register MediaStream to the room manager.
    internal suspend fun publish(roomType: PublicTypes.VIDEOROOM_TYPE): TResPublish {
        this.roomType = roomType

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Only these three room types force the speakerphone on; any other type leaves the current
        // audio routing as it is.
        if (roomType == PublicTypes.VIDEOROOM_TYPE.videocall || roomType == PublicTypes.VIDEOROOM_TYPE.videoroom || roomType == PublicTypes.VIDEOROOM_TYPE.webinar) {
            audioManager.isSpeakerphoneOn = true;
        }

        // The observer is built first because newPeerConnection takes it and reports connection
        // events through it.
        pcObserver = PeerConnectionObserver(ws, session, PublicTypes.TRACK_TYPE.audio, null)

        pcObserver!!.setOmniPeerListener(object : OmniPeerListener{
            override fun onAddStream(stream: MediaStream?) {
                // do nothing for the audio
            }
        })
        // This must run before configDataChannel and addTransceiver, since both dereference pc
        // with !! and would throw a NullPointerException if it were still null.
        newPeerConnection(pcObserver!!)

        // create audio source and Audio Track.
        audioConstraints = MediaConstraints()

        audioSource = peerConnectionFactory.createAudioSource(audioConstraints)
        localAudioTrack = peerConnectionFactory.createAudioTrack("audio0", audioSource)
        mediaStream = peerConnectionFactory.createLocalMediaStream("stream0")
        mediaStream!!.addTrack(localAudioTrack)

        // The channel is created before createOffer so that the offer already describes it and no
        // extra negotiation is needed to open it.
        configDataChannel()

        // add Transceiver
        pc!!.addTransceiver(localAudioTrack,
            RtpTransceiver.RtpTransceiverInit(
                RtpTransceiver.RtpTransceiverDirection.SEND_RECV
            )
        )

        val offer = createOffer(
            offerToReceiveAudio = false,
            offerToReceiveVideo = true
        )
        // The offer is applied locally before it is sent, so the answer that comes back can then
        // be set as the remote description.
        setLocalDescription(offer)

        // send it to the signaling server.
        val publishResponse = ws.requestPublish(PublicTypes.TRACK_TYPE.audio, fromSdp(offer), null)

        // The jsep in the server response is the answer to the offer above, and it completes the
        // first negotiation.
        setRemoteDescription(toSdp(publishResponse.jsep))

        return publishResponse
    }

    // set the audio device to EAR or Speaker.
    internal fun setAudioDevice(type: PublicTypes.MIC_TYPE) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        when (type) {
            PublicTypes.MIC_TYPE.defaultInEar -> {
                audioManager.isSpeakerphoneOn = false;
            }
            PublicTypes.MIC_TYPE.speaker -> {
                audioManager.isSpeakerphoneOn = true;
            }
        }
    }

    private fun configDataChannel() {
        // Default Init settings are used, and the returned channel is kept so that freeResources
        // can dispose it.
        val channel = pc!!.createDataChannel("renegotiation", DataChannel.Init())
        dataChannel = channel
        channel.registerObserver(
            object : DataChannel.Observer {
                override fun onBufferedAmountChange(l: Long) {
                }

                override fun onStateChange() {
                }

                override fun onMessage(buffer: DataChannel.Buffer) {
                    val data = buffer.data
                    // Decoding reads the buffer from its current position to its limit as UTF-8
                    // text.
                    val resStringMsg = StandardCharsets.UTF_8.decode(data).toString()
                    val msg = Json.decodeFromString<TResAddTrackDC>(resStringMsg)
                    // Messages with any other cmd value are ignored.
                    if (msg.cmd == "DCH_ADD_TRACK") {
                        // A new coroutine is started for each message because the observer
                        // callback cannot call the suspend functions used below.
                        CoroutineScope(Dispatchers.Default).launch {
                            try {
                                /*
                                 * datachannel 을 통해서 신호를 받아서 renegotiation을 한다.
                                 */
                                val description = toSdp(msg.jsep)
                                // The remote offer has to be in place before createAnswer, which
                                // builds its answer against the current remote description.
                                setRemoteDescription(description)
                                val answer = createAnswer(
                                    offerToReceiveAudio = false,
                                    offerToReceiveVideo = true
                                )
                                setLocalDescription(answer)
                                // The description is read back from pc, so the reply carries what
                                // was actually applied.
                                val localDescription = pc!!.localDescription
                                // The reply repeats the request's callIdx and uses the completion
                                // command name.
                                val reqMsg = TReqAddTrackDC("DCH_ADD_TRACK_COMP", msg.callIdx, fromSdp(localDescription))
                                val reqStringMsg = Json.encodeToString(reqMsg)
                                val bytes = reqStringMsg.toByteArray()
                                val buff = ByteBuffer.wrap(bytes)
                                // Passing false marks the payload as text rather than binary.
                                val sendData = DataChannel.Buffer(buff, false)
                                channel.send(sendData)
                            } catch (e: Exception) {
                                // On failure only a warning is logged, and no completion message
                                // is sent back over the channel.
                                Log.w(tag, "failed to negotiation on data channel, $e")
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * The listener is detached before the connection is closed. Afterwards the local track is
     * disabled, and the stream (with the track), the source and the factory are disposed.
     */
    internal fun freeResources() {
        pcObserver?.removeOmniPeerListener()
        pcObserver = null
        pc?.close()
        // The data channel is disposed after the connection has closed and before the connection
        // itself is disposed.
        dataChannel?.dispose()
        dataChannel = null
        pc?.dispose()
        pc = null
        // The track is disabled here, and it is released when the stream that holds it is disposed
        // on the next line.
        localAudioTrack?.setEnabled(false);
        mediaStream?.dispose()
        mediaStream = null
        audioSource?.dispose()
        audioSource = null
        // The factory is disposed last, after everything it created has been released.
        disposePeerConnectionFactory()
    }
}
