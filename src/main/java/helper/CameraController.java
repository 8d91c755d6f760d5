/*
 * Wraps the legacy android.hardware.Camera. openCamera opens the chosen camera, applies the
 * remembered white balance, exposure and recording hint, turns the picture to match the screen and
 * starts the preview. The preview starts only once both the camera and the preview's
 * SurfaceTexture exist, and whichever of the two arrives last triggers it. Settings changed while
 * the camera is closed are kept in fields and applied at the next openCamera; loadSettings and
 * saveSettings move them through PrefsHelper.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;
import java.util.List;

import gl.CameraPreviewView;

/**
 * Opens, sets up and closes the device camera, and keeps what outlives one opening: which camera,
 * the white balance, the exposure compensation and photo or video mode.
 */
public class CameraController {
    public int cameraCount;
    private final Activity activity;
    private Camera camera;
    private int cameraId;
    private String whiteBalance;
    private int exposureCompensation;
    private boolean videoMode;
    private CameraPreviewView preview;
    private SurfaceTexture surfaceTexture;

    public CameraController(Activity activity) {
        this.activity = activity;
        this.cameraCount = Camera.getNumberOfCameras();
        // Starts on the first back-facing camera; loadSettings may replace it.
        this.cameraId = findBackCamera();
    }

    private static int findBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return id;
            }
        }
        // Id 0 when no camera faces back.
        return 0;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * The camera draws into this preview's SurfaceTexture once both exist.
     */
    public void setPreview(CameraPreviewView preview) {
        this.preview = preview;
        // Cleared so a texture from an earlier preview is not used; the preview starts once the
        // new texture arrives on the UI thread.
        this.surfaceTexture = null;
        preview.setSurfaceTextureListener(texture -> {
            surfaceTexture = texture;
            startPreview();
        });
    }

    /**
     * Throws when the camera can't be opened.
     */
    public void openCamera() {
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        List<String> whiteBalances = parameters.getSupportedWhiteBalance();
        // Applied only when this camera lists it, so a remembered mode that the camera lacks is
        // left out.
        if (whiteBalances != null && whiteBalances.contains(whiteBalance)) {
            parameters.setWhiteBalance(whiteBalance);
        }
        // A value outside this camera's range stays in the field but is not applied.
        if (exposureCompensation >= parameters.getMinExposureCompensation()
                && exposureCompensation <= parameters.getMaxExposureCompensation()) {
            parameters.setExposureCompensation(exposureCompensation);
        }
        parameters.setRecordingHint(videoMode);
        camera.setParameters(parameters);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // getRotation gives 0 to 3 quarter turns, so this is 0, 90, 180 or 270.
        int screen = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        // The front camera is mirrored, so the sum is negated; the back camera uses the
        // difference. For example, a back sensor at 90 with the screen at 90 gives 0, and a front
        // sensor at 270 with the screen at 0 gives 90.
        int degrees = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + screen) % 360) % 360
                : (info.orientation - screen + 360) % 360;
        camera.setDisplayOrientation(degrees);
        if (preview != null) {
            // The same angle goes to the GL preview, which draws the texture itself.
            preview.setDisplayOrientation(degrees);
        }
        // Starts now only if the SurfaceTexture already exists; otherwise the preview listener
        // starts it later.
        startPreview();
    }

    private void startPreview() {
        if (camera != null && surfaceTexture != null) {
            try {
                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Nulling lets startPreview and the support checks treat the camera as closed.
            camera = null;
        }
    }

    public void switchCamera() {
        closeCamera();
        // Cycles through the ids; with two cameras this goes 0, 1, 0.
        cameraId = (cameraId + 1) % cameraCount;
        openCamera();
    }

    public void setPhotoMode() {
        setMode(false);
    }

    public void setVideoMode() {
        setMode(true);
    }

    private void setMode(boolean video) {
        // Remembered for the next openCamera and applied at once if a camera is open.
        videoMode = video;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRecordingHint(video);
            camera.setParameters(parameters);
        }
    }

    public boolean supportsWhiteBalance() {
        if (camera == null) {
            return false;
        }
        List<String> whiteBalances = camera.getParameters().getSupportedWhiteBalance();
        return whiteBalances != null && !whiteBalances.isEmpty();
    }

    public boolean supportsExposure() {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        // A range of 0 to 0 means the camera has no exposure compensation.
        return parameters.getMinExposureCompensation() != 0 || parameters.getMaxExposureCompensation() != 0;
    }

    public int getExposureCompensation() {
        return exposureCompensation;
    }

    public void setExposureCompensation(int exposureCompensation) {
        // Only stored; it takes effect at the next openCamera.
        this.exposureCompensation = exposureCompensation;
    }

    public void setWhiteBalance(String whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public void loadSettings(Context context) {
        // The current id, normally the back camera, is the default on a first run.
        cameraId = PrefsHelper.getInt(context, "cameraId", cameraId);
        whiteBalance = PrefsHelper.getString(context, "whiteBalance", null);
        exposureCompensation = PrefsHelper.getInt(context, "exposureCompensation", 0);
    }

    public void saveSettings(Context context) {
        PrefsHelper.putInt(context, "cameraId", cameraId);
        PrefsHelper.putString(context, "whiteBalance", whiteBalance);
        PrefsHelper.putInt(context, "exposureCompensation", exposureCompensation);
    }
}
