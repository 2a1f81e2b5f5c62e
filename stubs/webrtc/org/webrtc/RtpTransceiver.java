/* Stand-in for WebRTC for Android (org.webrtc), which cannot load here: see README. No media, codecs or network. */
package org.webrtc;

public class RtpTransceiver {
  public enum RtpTransceiverDirection { SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE }

  public static final class RtpTransceiverInit {
    public RtpTransceiverInit(RtpTransceiverDirection direction) {}
  }

  private final MediaStreamTrack.MediaType mediaType;

  RtpTransceiver(MediaStreamTrack.MediaType mediaType) {
    this.mediaType = mediaType;
  }

  public MediaStreamTrack.MediaType getMediaType() { return mediaType; }
}
