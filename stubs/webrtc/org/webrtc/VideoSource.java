/* Stand-in for WebRTC for Android (org.webrtc), which cannot load here: see README. No media, codecs or network. */
package org.webrtc;

public class VideoSource {
  private final boolean isScreencast;
  private boolean capturing;
  private boolean disposed;

  VideoSource(boolean isScreencast) {
    this.isScreencast = isScreencast;
  }

  public CapturerObserver getCapturerObserver() {
    return new CapturerObserver() {
      @Override public void onCapturerStarted(boolean success) { capturing = success; }
      @Override public void onCapturerStopped() { capturing = false; }
    };
  }

  public boolean isCapturing() { return capturing && !disposed; }

  public void dispose() {
    disposed = true;
  }
}
