/*
 * Chooses and opens a hardware camera through the legacy android.hardware.Camera API, preferring a
 * back-facing one. getCameraId only returns an index, which a caller can pass to open, while
 * openFacingBack searches and opens in one step. Both open methods return null when the device
 * reports no cameras. open falls back to camera 0 for an id at or past the count, and
 * openFacingBack does the same when no back camera exists.
 */
package com.zennono.hula.core.utils;

import android.hardware.Camera;

/**
 * 主要是后主摄像头打开方式
 */
public class CameraUtils {

    /**
     * Prefers the first back-facing camera, then the last front-facing one seen, then 0, so it
     * returns 0 even on a device that reports no cameras.
     */
    public static int getCameraId() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int back = -1;
        int front = -1;
        int availableId = -1;
        for (int i = 0, count = Camera.getNumberOfCameras(); i < count; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            switch (cameraInfo.facing) {
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    front = i;
                    break;
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    back = i;
                    // Setting i to count ends the loop at the first back-facing camera, so later
                    // cameras are not inspected.
                    i = count;
                    break;
            }
        }
        if (back != -1) {
            availableId = back;
        } else if (front != -1) {
            availableId = front;
        } else {
            availableId = 0;
        }
        return availableId;
    }

    public static Camera open(int cameraId) {
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras == 0) {
            return null;
        }
        if (cameraId < numberOfCameras) {
            return Camera.open(cameraId);
        } else {
            return Camera.open(0);
        }

    }

    public static Camera openFacingBack() {
        Camera camera;
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras == 0) {
            return null;
        }
        int index = 0;
        while (index < numberOfCameras) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(index, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
            index++;
        }
        // When no back camera is found, index equals the count and camera 0 is opened instead.
        camera = Camera.open(index < numberOfCameras ? index : 0);
        return camera;
    }
}
