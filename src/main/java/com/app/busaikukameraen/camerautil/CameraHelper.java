/*
 * Wraps the android.hardware.Camera static calls for counting, opening and querying cameras. It
 * also works out the rotation a preview needs. getCameraDisplayOrientation reads the display
 * rotation and fetches facing and sensor orientation through getCameraInfo into a CameraInfo2. It
 * then combines the two, mirroring the result for a front camera.
 */
package com.app.busaikukameraen.camerautil;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * カメラの開閉・情報・表示向きのヘルパー
 */
public class CameraHelper {

	public CameraHelper(Activity activity) {
	}

	public int getNumberOfCameras() {
		return Camera.getNumberOfCameras();
	}

	public Camera openCamera(int id) {
		return Camera.open(id);
	}

	public void getCameraInfo(int id, CameraInfo2 cameraInfo) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(id, info);
		cameraInfo.facing = info.facing;
		cameraInfo.orientation = info.orientation;
	}

	/**
	 * Example: a back camera with orientation 90 on a display at ROTATION_90 gives (90 - 90 + 360)
	 * % 360 = 0. A front camera with orientation 270 at ROTATION_0 gives 270, then (360 - 270) %
	 * 360 = 90. A rotation not listed leaves degrees at 0.
	 */
	public int getCameraDisplayOrientation(Activity activity, int cameraId) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		CameraInfo2 info = new CameraInfo2();
		getCameraInfo(cameraId, info);
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			// 前面カメラはミラー表示
			result = (360 - result) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	/**
	 * Holder that getCameraInfo fills with the facing constant and the sensor orientation in
	 * degrees.
	 */
	public static class CameraInfo2 {
		public int facing;
		public int orientation;
	}
}
