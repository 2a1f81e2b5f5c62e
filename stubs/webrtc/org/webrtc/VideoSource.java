/* Stand-in for WebRTC for Android (org.webrtc), which cannot load here: see README. No media, codecs or network. */
package org.webrtc;

/** With no frames to carry, its capturer observer only hears starts and stops. */
public class VideoSource {
  VideoSource() {}

  public CapturerObserver getCapturerObserver() {
    return new CapturerObserver() {
      @Override public void onCapturerStarted(boolean success) {}
      @Override public void onCapturerStopped() {}
    };
  }

  public void dispose() {}
}
