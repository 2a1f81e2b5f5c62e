/* Stand-in for WebRTC for Android (org.webrtc), which cannot load here: see README. No media, codecs or network. */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers and answers carry an m= line for each transceiver and one for the data channels. The
 * first local description gathers one relay candidate from the TURN server; a remote offer with
 * video raises onAddStream with one remote video track.
 */
public class PeerConnection {
  public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }
  public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }
  public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }
  public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }
  public enum IceGatheringState { NEW, GATHERING, COMPLETE }

  public interface Observer {
    void onSignalingChange(SignalingState newState);
    void onIceConnectionChange(IceConnectionState newState);
    void onIceConnectionReceivingChange(boolean receiving);
    void onIceGatheringChange(IceGatheringState newState);
    void onIceCandidate(IceCandidate candidate);
    void onIceCandidatesRemoved(IceCandidate[] candidates);
    void onAddStream(MediaStream stream);
    void onRemoveStream(MediaStream stream);
    void onDataChannel(DataChannel dataChannel);
    void onRenegotiationNeeded();
    void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
  }

  public static class IceServer {
    public final List<String> urls;
    public final String username;
    public final String password;

    private IceServer(List<String> urls, String username, String password) {
      this.urls = urls;
      this.username = username;
      this.password = password;
    }

    public static Builder builder(String url) {
      return new Builder(url);
    }

    public static class Builder {
      private final String url;
      private String username = "";
      private String password = "";

      private Builder(String url) {
        this.url = url;
      }

      public Builder setUsername(String username) {
        this.username = username;
        return this;
      }

      public Builder setPassword(String password) {
        this.password = password;
        return this;
      }

      public IceServer createIceServer() {
        return new IceServer(List.of(url), username, password);
      }
    }
  }

  public static class RTCConfiguration {
    public List<IceServer> iceServers;
    public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
    public IceTransportsType iceTransportsType = IceTransportsType.ALL;

    public RTCConfiguration(List<IceServer> iceServers) {
      this.iceServers = iceServers;
    }
  }

  private final RTCConfiguration config;
  private final Observer observer;
  private final List<RtpTransceiver> transceivers = new ArrayList<>();
  private final List<DataChannel> dataChannels = new ArrayList<>();
  private final List<IceCandidate> remoteCandidates = new ArrayList<>();
  private final List<MediaStream> remoteStreams = new ArrayList<>();
  private SessionDescription localDescription;
  private SessionDescription remoteDescription;
  private boolean gathered;
  private boolean closed;
  private boolean disposed;

  PeerConnection(RTCConfiguration config, Observer observer) {
    this.config = config;
    this.observer = observer;
  }

  public RtpTransceiver addTransceiver(MediaStreamTrack track, RtpTransceiver.RtpTransceiverInit init) {
    return addTransceiver(track instanceof VideoTrack ? MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO : MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO, init);
  }

  public RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiver.RtpTransceiverInit init) {
    RtpTransceiver transceiver = new RtpTransceiver(mediaType);
    transceivers.add(transceiver);
    return transceiver;
  }

  public DataChannel createDataChannel(String label, DataChannel.Init init) {
    DataChannel channel = new DataChannel();
    dataChannels.add(channel);
    return channel;
  }

  public List<DataChannel> getDataChannels() { return dataChannels; }

  private String sdp() {
    StringBuilder sdp = new StringBuilder("v=0\r\no=- 0 2 IN IP4 0.0.0.0\r\ns=-\r\nt=0 0\r\n");
    for (RtpTransceiver transceiver : transceivers) {
      sdp.append(transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO
          ? "m=video 9 UDP/TLS/RTP/SAVPF 96\r\n" : "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n");
    }
    if (!dataChannels.isEmpty()) sdp.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n");
    return sdp.toString();
  }

  /**
   * The result arrives at once on the calling thread, whereas the library calls back
   * asynchronously. The offer comes from sdp(), with no codecs, ICE credentials or fingerprints,
   * and the constraints are ignored.
   */
  public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
    if (closed) sdpObserver.onCreateFailure("closed");
    else sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp()));
  }

  public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
    if (closed || remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
      sdpObserver.onCreateFailure("no remote offer");
    } else {
      sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp()));
    }
  }

  public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
    if (closed || sdp.type == null) {
      sdpObserver.onSetFailure("cannot set local description");
      return;
    }
    localDescription = sdp;
    sdpObserver.onSetSuccess();
    // Candidates are made up from the configured servers, one for each whose first URL starts with
    // turn:, and reported synchronously. The library gathers real candidates later. No
    // signaling-state change is ever reported here.
    if (!gathered) {
      gathered = true;
      observer.onIceGatheringChange(IceGatheringState.GATHERING);
      for (IceServer server : config.iceServers) {
        String url = server.urls.get(0);
        if (url.startsWith("turn:")) {
          observer.onIceCandidate(new IceCandidate("0", 0,
              "candidate:1 1 udp 41885439 " + url.substring(5) + " 3478 typ relay raddr 0.0.0.0 rport 0"));
        }
      }
      observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }
  }

  public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
    if (closed || sdp.type == null) {
      sdpObserver.onSetFailure("cannot set remote description");
      return;
    }
    remoteDescription = sdp;
    sdpObserver.onSetSuccess();
    if (sdp.type == SessionDescription.Type.OFFER && sdp.description.contains("m=video")) {
      MediaStream stream = new MediaStream();
      stream.addTrack(new VideoTrack());
      remoteStreams.add(stream);
      observer.onAddStream(stream);
    }
  }

  public SessionDescription getLocalDescription() { return localDescription; }

  public SessionDescription getRemoteDescription() { return remoteDescription; }

  /**
   * Only stores the candidate, even before a remote description is set; the library rejects a
   * candidate added before any remote description.
   */
  public boolean addIceCandidate(IceCandidate candidate) {
    if (closed) return false;
    return remoteCandidates.add(candidate);
  }

  public List<IceCandidate> getRemoteCandidates() { return remoteCandidates; }

  public void close() {
    closed = true;
    for (DataChannel channel : dataChannels) channel.close();
  }

  public boolean isClosed() { return closed; }

  /** Disposes the remote streams it raised too, and with them their tracks. */
  public void dispose() {
    close();
    for (MediaStream stream : remoteStreams) stream.dispose();
    disposed = true;
  }

  public boolean isDisposed() { return disposed; }
}
