/* Stand-in for WebRTC for Android (org.webrtc), which cannot load here: see README. No media, codecs or network. */
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/** Lists the cameras that Android's CameraManager reports. */
public class Camera2Enumerator implements CameraEnumerator {
  private final CameraManager cameraManager;

  public Camera2Enumerator(Context context) {
    cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
  }

  @Override
  public String[] getDeviceNames() {
    try {
      return cameraManager.getCameraIdList();
    } catch (CameraAccessException e) {
      return new String[0];
    }
  }

  private Integer facing(String deviceName) {
    try {
      return cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
    } catch (CameraAccessException | IllegalArgumentException e) {
      return null;
    }
  }

  @Override
  public boolean isFrontFacing(String deviceName) {
    Integer facing = facing(deviceName);
    return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
  }

  @Override
  public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
    // The events handler is ignored in this stub; the library's Camera2Enumerator hands it to the
    // capturer it builds, which reports camera events to it.
    return new CameraCapturer(this, deviceName);
  }
}
