/*
 * Publishes the device camera as a video track over a WebRTC peer connection, using the signaling
 * socket to trade the offer and answer. publish builds the connection and its observer, then
 * initLocalVideo and startVideoCapture create the capturer, source, track and local stream before
 * the track is added as a transceiver and the offer is made. These shared fields are read by
 * switchCamera and setLocalVideoMute, which do nothing until publish has set them, and
 * freeResources releases them.
 */
package io.bridenex.sdk.webrtc

import android.content.Context
import android.os.Build
import io.bridenex.sdk.itypes.TResPublish
import io.bridenex.sdk.itypes.fromSdp
import io.bridenex.sdk.itypes.toSdp
import io.bridenex.sdk.types.PublicTypes
import io.bridenex.sdk.websocket.WebSocketManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.MediaStream
import org.webrtc.RtpTransceiver
import org.webrtc.SurfaceTextureHelper
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

class ClientPublish(
    context: Context, ws: WebSocketManager, session: String, turnId: String, turnSecret: String, eglBase: EglBase
) : WebRTCCommon(context, ws, session, turnId, turnSecret, eglBase) {
    private val tag = "OMNI-publisher"
    private var mediaStream: MediaStream? = null
    private var videoSource: VideoSource? = null
    private var localVideoTrack: VideoTrack? = null
    private var localView: SurfaceViewRenderer? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    private var videoCapturer: VideoCapturer? = null
    private var pcObserver: PeerConnectionObserver? = null

    private var isBackCamera = false

    internal suspend fun publish(localView: SurfaceViewRenderer): TResPublish {
        pcObserver = PeerConnectionObserver(ws, session, PublicTypes.TRACK_TYPE.video, null)
        // The pc!! dereference below requires pc to be non-null once this call returns, or publish
        // fails with a NullPointerException.
        newPeerConnection(pcObserver!!)

        this.localView = localView

        // The order matters: startVideoCapture dereferences videoCapturer and videoSource with !!,
        // and addTransceiver needs localVideoTrack, so initLocalVideo must run first.
        initLocalVideo()
        startVideoCapture()
        pc!!.addTransceiver(localVideoTrack!!, RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.SEND_RECV))

        // WebRTC Step 1. setLocalDescription(offer)
        val offer = createOffer(true, false)
        // The offer becomes the local description before it is sent, and the answer's jsep,
        // converted by toSdp, becomes the remote description.
        setLocalDescription(offer)

        // BRIDENEX signaling: publish
        val pubRes = ws.requestPublish(PublicTypes.TRACK_TYPE.video, fromSdp(offer), null)
        // WebRTC Step 2. setRemoteDescription(answer)
        setRemoteDescription(toSdp(pubRes.jsep))
        return pubRes
    }

    internal fun switchCamera() {
        // A null capturer fails this type check, so calling this before publish or after
        // freeResources does nothing.
        if (videoCapturer is CameraVideoCapturer) {
            (videoCapturer as CameraVideoCapturer).switchCamera(null)
        }
    }

    private fun initLocalVideo() {
        // The view is initialized asynchronously on the main thread, and this function carries on
        // without waiting for it.
        CoroutineScope(Dispatchers.Main).launch {
            localView?.init(eglBase.eglBaseContext, null)
        }

        // If no camera is found, this exception leaves publish after the peer connection has
        // already been created.
        videoCapturer = createVideoCapturer()
            ?: throw Exception("Not found camera device")

        // The helper's thread is named after the current thread's name.
        surfaceTextureHelper = SurfaceTextureHelper.create(Thread.currentThread().name, eglBase.eglBaseContext)

        videoSource = peerConnectionFactory.createVideoSource(videoCapturer!!.isScreencast)

        localVideoTrack = peerConnectionFactory.createVideoTrack("videoTrack", videoSource)
        localVideoTrack!!.addSink(localView)
    }

    private fun startVideoCapture() {
        videoCapturer!!.initialize(surfaceTextureHelper, context, videoSource!!.capturerObserver)
        // Requests 1024 by 720 frames at 30 frames per second.
        videoCapturer!!.startCapture(1024, 720, 30)
        mediaStream = peerConnectionFactory.createLocalMediaStream("mediaStream")
        mediaStream!!.addTrack(localVideoTrack)
    }

    internal fun setLocalVideoMute(mute: Boolean) {
        // Muting disables the track while capture keeps running, and the call is skipped while the
        // track is null.
        localVideoTrack?.setEnabled(!mute)
    }

    private fun createVideoCapturer(): VideoCapturer? {
        var videoCapturer: VideoCapturer?
        val enumerator: CameraEnumerator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Camera2Enumerator(context)
        } else {
            Camera1Enumerator(true)
        }
        val deviceNames = enumerator.deviceNames

        // First, try to find front facing camera
        for (deviceName in deviceNames) {
            // Front cameras are tried first, and a back camera is used only if no front camera
            // yields a capturer.
            if (enumerator.isFrontFacing(deviceName)) {
                videoCapturer = enumerator.createCapturer(deviceName, null)
                if (videoCapturer != null) {
                    return videoCapturer
                }
            }
        }

        // Front facing camera not found, try back facing camera
        for (deviceName in deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                videoCapturer = enumerator.createCapturer(deviceName, null)
                if (videoCapturer != null) {
                    isBackCamera = true
                    return videoCapturer
                }
            }
        }
        // A null result here makes initLocalVideo throw.
        return null
    }

    /**
     * Each field is null-checked and then cleared, so repeated calls skip what is already
     * released. The factory is disposed last, so a client is freed only once.
     */
    internal fun freeResources() {
        pcObserver?.removeOmniPeerListener()
        pcObserver = null
        // The connection is closed before it is disposed, and pc is then cleared so a second call
        // skips both steps.
        pc?.close()
        pc?.dispose()
        pc = null
        localView?.release()
        localView = null
        localVideoTrack?.setEnabled(false)
        localVideoTrack = null
        // Disposing the stream disposes localVideoTrack as well.
        mediaStream?.dispose()
        mediaStream = null
        videoSource?.dispose()
        videoSource = null
        videoCapturer?.dispose()
        videoCapturer = null
        surfaceTextureHelper?.dispose()
        surfaceTextureHelper = null
        disposePeerConnectionFactory()
    }
}
