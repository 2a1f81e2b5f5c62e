/* Stand-in for WebRTC for Android (org.webrtc), which cannot load here: see README. No media, codecs or network. */
package org.webrtc;

public class RtpTransceiver {
  public enum RtpTransceiverDirection { SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE }

  public static final class RtpTransceiverInit {
    private final RtpTransceiverDirection direction;

    public RtpTransceiverInit(RtpTransceiverDirection direction) {
      this.direction = direction;
    }
  }

  private final MediaStreamTrack.MediaType mediaType;
  private final RtpTransceiverDirection direction;

  RtpTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiverInit init) {
    this.mediaType = mediaType;
    this.direction = init.direction;
  }

  public MediaStreamTrack.MediaType getMediaType() { return mediaType; }

  public RtpTransceiverDirection getDirection() { return direction; }
}
