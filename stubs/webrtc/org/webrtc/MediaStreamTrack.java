/* Stand-in for WebRTC for Android (org.webrtc), which cannot load here: see README. No media, codecs or network. */
package org.webrtc;

public abstract class MediaStreamTrack {
  public enum MediaType { MEDIA_TYPE_AUDIO, MEDIA_TYPE_VIDEO }

  private boolean enabled = true;

  public boolean enabled() { return enabled; }

  public boolean setEnabled(boolean enable) {
    enabled = enable;
    return true;
  }
}
