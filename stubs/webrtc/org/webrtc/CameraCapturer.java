/* Stand-in for WebRTC for Android (org.webrtc), which cannot load here: see README. No media, codecs or network. */
package org.webrtc;

/** A camera capturer over the cameras that its enumerator lists; switchCamera takes the next one. */
class CameraCapturer implements CameraVideoCapturer {
  private final CameraEnumerator enumerator;
  private String deviceName;
  private CapturerObserver observer;
  private boolean capturing;

  CameraCapturer(CameraEnumerator enumerator, String deviceName) {
    this.enumerator = enumerator;
    this.deviceName = deviceName;
  }

  @Override
  public void initialize(SurfaceTextureHelper helper, android.content.Context context, CapturerObserver observer) {
    this.observer = observer;
  }

  @Override
  public void startCapture(int width, int height, int framerate) {
    if (observer == null) throw new IllegalStateException("CameraCapturer must be initialized before calling startCapture.");
    capturing = true;
    observer.onCapturerStarted(true);
  }

  @Override
  public void switchCamera(CameraSwitchHandler handler) {
    String[] names = enumerator.getDeviceNames();
    int index = java.util.Arrays.asList(names).indexOf(deviceName);
    if (names.length > 1) deviceName = names[(index + 1) % names.length];
  }

  @Override
  public void dispose() {
    if (capturing && observer != null) observer.onCapturerStopped();
    capturing = false;
  }

  @Override
  public boolean isScreencast() { return false; }
}
