/* Stand-in for WebRTC for Android (org.webrtc), which cannot load here: see README. No media, codecs or network. */
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule {
  private boolean released;

  public static class Builder {
    private Builder(Context context) {}

    public Builder setUseHardwareAcousticEchoCanceler(boolean use) {
      return this;
    }

    public Builder setUseHardwareNoiseSuppressor(boolean use) {
      return this;
    }

    public JavaAudioDeviceModule createAudioDeviceModule() {
      return new JavaAudioDeviceModule();
    }
  }

  public static Builder builder(Context context) {
    return new Builder(context);
  }

  public void release() { released = true; }

  public boolean isReleased() { return released; }
}
