/*
 * Wraps a single WebRTC peer connection for subclasses and turns its callback-based offer, answer
 * and description calls into suspend functions. A peer connection factory is built lazily on first
 * use and disposed only if it was built. newPeerConnection must run first, because every other
 * call acts on the shared pc field. A caller typically creates an offer or answer, sets it as the
 * local description, applies the remote one and then adds candidates.
 */
package io.bridenex.sdk.webrtc

import android.content.Context
import io.bridenex.sdk.itypes.TIceCandidate
import io.bridenex.sdk.itypes.makePromise
import io.bridenex.sdk.itypes.toCandidate
import io.bridenex.sdk.websocket.WebSocketManager
import java.util.logging.Level
import java.util.logging.Logger
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.audio.JavaAudioDeviceModule

open class WebRTCCommon(
    protected val context: Context,
    protected val ws: WebSocketManager,
    protected val session: String,
    protected val turnId: String,
    protected val turnSecret: String,
    protected val eglBase: EglBase
) {

    /**
     * Null until newPeerConnection runs. Each suspend method checks it and throws a plain
     * Exception, while addCandidate dereferences it directly.
     */
    protected var pc: PeerConnection? = null
    /**
     * Filled by setIceServer just before each RTCConfiguration is built from it.
     */
    private val iceServers = mutableListOf<PeerConnection.IceServer>()
    /**
     * Kept as the Lazy object, not just the delegated value, so disposal can ask isInitialized
     * without building a factory.
     */
    private val factory = lazy {
        buildPeerConnectionFactory()
    }
    /**
     * The first read runs buildPeerConnectionFactory, and later reads return that same instance.
     */
    protected val peerConnectionFactory by factory

    private val tag = "OMNI-rtc-common"

    internal fun newPeerConnection(observer: PeerConnectionObserver) {
        setIceServer()
        val rtcConfig = PeerConnection.RTCConfiguration(iceServers)
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        // NOHOST drops local host candidates, so only candidates learned through the STUN and TURN
        // servers are offered.
        rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.NOHOST
        // The observer receives the connection's events, such as new ICE candidates and added
        // tracks.
        pc = peerConnectionFactory.createPeerConnection(rtcConfig, observer)
    }

    internal suspend fun createOffer(offerToReceiveVideo: Boolean, offerToReceiveAudio: Boolean): SessionDescription {
        if (pc == null) throw Exception("not found peer connection")
        // The SdpObserver below settles the resolver, and the function suspends on pending until
        // one of its callbacks fires.
        val (resolver, pending) = makePromise<SessionDescription>()
        val constraints = MediaConstraints()
        // Both flags are passed as the strings "true" or "false" in mandatory constraints.
        constraints.mandatory.add(
            MediaConstraints.KeyValuePair("OfferToReceiveVideo", offerToReceiveVideo.toString())
        )
        constraints.mandatory.add(
            MediaConstraints.KeyValuePair("OfferToReceiveAudio", offerToReceiveAudio.toString())
        )
        pc!!.createOffer(object: SdpObserver {
            override fun onCreateSuccess(offer: SessionDescription?) {
                // A null offer is treated as a failure, so callers always get a non-null
                // description or an exception.
                if (offer != null) resolver.resolve(offer)
                else resolver.reject(Exception("failed to create offer"))
            }

            // Creating an offer only reports through the create callbacks, so the set callbacks
            // are left empty.
            override fun onSetSuccess() {}

            override fun onCreateFailure(error: String?) {
                resolver.reject(Exception("failed to create offer, $error"))
            }

            override fun onSetFailure(p0: String?) {}
        }, constraints)
        return pending.await()
    }

    /**
     * Mirrors createOffer, but it needs a remote offer to have been set first so the answer can be
     * generated from it.
     */
    internal suspend fun createAnswer(offerToReceiveVideo: Boolean, offerToReceiveAudio: Boolean): SessionDescription {
        if (pc == null) throw Exception("not found peer connection")
        val (resolver, pending) = makePromise<SessionDescription>()
        val constraints = MediaConstraints()
        constraints.mandatory.add(
            MediaConstraints.KeyValuePair("OfferToReceiveVideo", offerToReceiveVideo.toString())
        )
        constraints.mandatory.add(
            MediaConstraints.KeyValuePair("OfferToReceiveAudio", offerToReceiveAudio.toString())
        )
        pc!!.createAnswer(object: SdpObserver {
            override fun onCreateSuccess(answer: SessionDescription?) {
                if (answer != null) resolver.resolve(answer)
                else resolver.reject(Exception("failed to create answer"))
            }

            override fun onSetSuccess() {}

            override fun onCreateFailure(error: String?) {
                resolver.reject(Exception("failed to create answer, $error"))
            }

            override fun onSetFailure(p0: String?) {}
        }, constraints)
        return pending.await()
    }

    internal suspend fun setLocalDescription(jsep: SessionDescription) {
        if (pc == null) throw Exception("not found peer connection")
        // Only completion matters here, and the resolved value is never read.
        val (resolver, pending) = makePromise<String>()
        pc!!.setLocalDescription(object: SdpObserver {
            override fun onCreateSuccess(p0: SessionDescription?) {}
            override fun onSetSuccess() {
                resolver.resolve("")
            }
            override fun onCreateFailure(p0: String?) {}
            override fun onSetFailure(error: String?) {
                resolver.reject(Exception("failed to setLocalDescription, $error"))
            }
        }, jsep)
        // Returns once onSetSuccess fires. onSetFailure surfaces as an exception from await.
        pending.await()
    }

    /**
     * Same pattern as setLocalDescription, applied to the description received from the other
     * side.
     */
    internal suspend fun setRemoteDescription(jsep: SessionDescription) {
        if (pc == null) throw Exception("not found peer connection")
        val (resolver, pending) = makePromise<String>()
        pc!!.setRemoteDescription(object: SdpObserver {
            override fun onCreateSuccess(p0: SessionDescription?) {}
            override fun onSetSuccess() {
                resolver.resolve("")
            }
            override fun onCreateFailure(p0: String?) {}
            override fun onSetFailure(error: String?) {
                resolver.reject(Exception("failed to setRemoteDescription, $error"))
            }
        }, jsep)
        pending.await()
    }

    internal fun addCandidate(candidate: TIceCandidate) {
        // Converts the signalling type with toCandidate. A missing peer connection throws
        // NullPointerException here.
        pc!!.addIceCandidate(toCandidate(candidate))
    }

    /**
     * Disposes the factory if this instance built one. Each client's freeResources calls it last,
     * after everything the factory made is released.
     */
    protected fun disposePeerConnectionFactory() {
        // Checking the Lazy first avoids initializing WebRTC only to dispose it again.
        if (factory.isInitialized()) peerConnectionFactory.dispose()
    }

    private fun buildPeerConnectionFactory(): PeerConnectionFactory {
        // Limits the org.webrtc Java logger to warnings and above.
        Logger.getLogger("org.webrtc.Logging").level = Level.WARNING
        val initializationOptions = PeerConnectionFactory.InitializationOptions.builder(context)
            .createInitializationOptions()
        // PeerConnectionFactory.initialize must run before the builder below is used.
        PeerConnectionFactory.initialize(initializationOptions)
        val peerConnectionOptions = PeerConnectionFactory.Options()
        // Asks for hardware echo cancellation and noise suppression on the audio module.
        val audioDeviceModule = JavaAudioDeviceModule
            .builder(context)
            .setUseHardwareAcousticEchoCanceler(true)
            .setUseHardwareNoiseSuppressor(true)
            .createAudioDeviceModule()
        return PeerConnectionFactory.builder()
            .setOptions(peerConnectionOptions)
            .setAudioDeviceModule(audioDeviceModule)
            .setVideoDecoderFactory(videoDecoderFactory)
            .setVideoEncoderFactory(videoEncoderFactory)
            .createPeerConnectionFactory()
            // The factory holds its own reference to the module, so this one is released at once.
            .also { audioDeviceModule.release() }
    }

    /**
     * A getter, so each read builds a new factory. The flags enable the Intel VP8 encoder and
     * disable H.264 High Profile.
     */
    private val videoEncoderFactory: DefaultVideoEncoderFactory
        get() = DefaultVideoEncoderFactory(eglBase.eglBaseContext, true, false)

    /**
     * Shares the EGL context with the encoder so decoding can work on textures.
     */
    private val videoDecoderFactory: DefaultVideoDecoderFactory
        get() = DefaultVideoDecoderFactory(eglBase.eglBaseContext)

    /**
     * Appends three entries: two STUN servers and one TURN server. Only the TURN entry carries the
     * turnId and turnSecret credentials.
     */
    private fun setIceServer() {
        iceServers.add(PeerConnection.IceServer.builder("stun:stun.l.google.com:19302")
            .createIceServer())
        iceServers.add(PeerConnection.IceServer.builder("stun:media.example")
            .createIceServer())
        iceServers.add(PeerConnection.IceServer.builder("turn:media.example")
            .setUsername(turnId)
            .setPassword(turnSecret)
            .createIceServer())
    }
}
