/* Stand-in for WebRTC for Android (org.webrtc), which cannot load here: see README. No media, codecs or network. */
package org.webrtc;

import org.webrtc.audio.JavaAudioDeviceModule;

public class PeerConnectionFactory {
  private static boolean initialized;

  public static class InitializationOptions {
    private InitializationOptions() {}

    public static Builder builder(android.content.Context context) {
      return new Builder();
    }

    public static class Builder {
      public InitializationOptions createInitializationOptions() {
        return new InitializationOptions();
      }
    }
  }

  public static class Options {}

  /**
   * Only sets a flag: the options and their context are ignored, and no native library is loaded
   * as in the library.
   */
  public static void initialize(InitializationOptions options) {
    initialized = true;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private JavaAudioDeviceModule audioDeviceModule;

    private Builder() {}

    public Builder setOptions(Options options) { return this; }

    public Builder setAudioDeviceModule(JavaAudioDeviceModule audioDeviceModule) {
      this.audioDeviceModule = audioDeviceModule;
      return this;
    }

    public Builder setVideoEncoderFactory(DefaultVideoEncoderFactory factory) { return this; }

    public Builder setVideoDecoderFactory(DefaultVideoDecoderFactory factory) { return this; }

    public PeerConnectionFactory createPeerConnectionFactory() {
      if (!initialized) throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
      return new PeerConnectionFactory(audioDeviceModule);
    }
  }

  /** Kept as a real factory keeps its own hold on the module, which outlives the caller's release. */
  private final JavaAudioDeviceModule audioDeviceModule;
  private boolean disposed;

  private PeerConnectionFactory(JavaAudioDeviceModule audioDeviceModule) {
    this.audioDeviceModule = audioDeviceModule;
  }

  private void checkNotDisposed() {
    if (disposed) throw new IllegalStateException("PeerConnectionFactory has been disposed.");
  }

  public void dispose() {
    checkNotDisposed();
    disposed = true;
  }

  public boolean isDisposed() { return disposed; }

  public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration config, PeerConnection.Observer observer) {
    checkNotDisposed();
    return new PeerConnection(config, observer);
  }

  /**
   * The creators from here on skip the disposal check, and ids and constraints are ignored; the
   * library's creators throw once the factory is disposed.
   */
  public AudioSource createAudioSource(MediaConstraints constraints) {
    return new AudioSource();
  }

  public AudioTrack createAudioTrack(String id, AudioSource source) {
    return new AudioTrack();
  }

  public MediaStream createLocalMediaStream(String label) {
    return new MediaStream();
  }

  public VideoSource createVideoSource(boolean isScreencast) {
    return new VideoSource();
  }

  public VideoTrack createVideoTrack(String id, VideoSource source) {
    return new VideoTrack();
  }
}
