/*
 * Runs a full-screen camera screen that shows the live preview through a GL filter chain, and
 * handles photos, video recording, zoom, exposure, flash, white balance and focus. Zoom uses the
 * camera's hardware zoom step first, and any zoom past the last hardware ratio is added as a GL
 * scale on the preview. onResume builds the preview, opens the camera and then creates the filters
 * that applyZoom and recording rely on. onPause tears these down and saves the zoom, scale,
 * autofocus and grid settings. Device movement and tap-to-focus set a pending flag, and a 500 ms
 * timer starts an autofocus once the device has been still for over a second.
 */
package com.calrolia.binocularsspy45x.zoomcamera;

import android.Manifest;
import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calrolia.binocularsspy45x.zoomcamera.FutureAway_UtApps.ForAway_CamGrid_;
import com.calrolia.binocularsspy45x.zoomcamera.FutureAway_pps.ForAwaySeekBaApps;
import com.calrolia.binocularsspy45x.zoomcamera.adhelper.Pasa_N_Ac;

import gl.CameraPreviewView;
import gl.FilterChain;
import gl.GlFilter;
import gl.ScaleFilter;
import gl.VideoRecorder;

import helper.CameraController;
import helper.MediaHelper;
import helper.PrefsHelper;

import whitebalance.WhiteBalanceAdapter;
import whitebalance.WhiteBalanceDialog;
import whitebalance.WhiteBalanceItem;

import imageloader.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FutureAwayMainAc extends AppCompatActivity
        implements
        SeekBar.OnSeekBarChangeListener,
        View.OnClickListener,
        SensorEventListener {

    /**
     * Type codes for createOutputFile: 1 gives an IMG_ .jpg name, 2 gives a VID_ .mp4 name, and
     * any other value gives null.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * ARGB colour for the light-mode label while the white-balance menu is open. The label goes
     * back to white when the menu closes or a value is picked.
     */
    private static final int COLOR_ACTIVE = 0xFFFFD200;

    /**
     * Custom sliders that report signed deltas. zoomSlider feeds changeZoom, and lightSlider moves
     * exposurePercent before applyExposure runs.
     */
    private ForAwaySeekBaApps zoomSlider;
    private ForAwaySeekBaApps lightSlider;

    private ForAway_CamGrid_ cameraGrid;
    private CameraPreviewView preview;
    private CameraController cameraController;

    private View infoLayout;
    private TextView exposureText;
    private TextView infoText;
    private TextView zoomText;
    private TextView autoFocusText;
    private TextView lightModeText;
    private TextView durationText;
    private View cameraTypeLayout;
    private ImageView modeImage;
    private ImageView switchCameraButton;
    private ImageView captureButton;
    private ImageView recordButton;
    private ImageView focusImage;

    private ImageView galleryButton;
    private View gridButton;
    private View flashButton;
    /**
     * GL scale that applyZoom pushes into scaleFilter. It is 1 while hardware zoom covers
     * zoomLevel, otherwise zoomLevel divided by the largest hardware ratio. It is saved as
     * currentScale.
     */
    private float scale = 1.0f;
    /**
     * Toggled by the grid button, shown through updateGrid and saved under show_grid.
     */
    private boolean gridVisible = true;
    /**
     * Set only after setParameters has put the camera in torch mode, so it follows the camera
     * state and not the button.
     */
    private boolean flashOn;
    /**
     * Read once in onCreate from the package manager feature list. The flash button checks it
     * before calling the camera.
     */
    private boolean hasFlash;

    private View animView;
    /**
     * Created again by setupFilters on each resume. startRecording and stopRecording use whichever
     * instance is in the current filter chain.
     */
    private VideoRecorder videoRecorder;
    private ScaleFilter scaleFilter;
    private OrientationEventListener orientationListener;
    /**
     * When true, accelerometer movement schedules autofocus and preview taps are ignored. When
     * false, taps set a focus area. It is saved as autoFocusEnabled.
     */
    private boolean autoFocusEnabled;
    private boolean recording;

    /**
     * User zoom factor, kept within 1..45 by changeZoom, shown as for example "2.5x" and saved as
     * currentZoom.
     */
    private float zoomLevel = 1f;
    /**
     * Exposure position from 0 to 100 between the camera's minimum and maximum compensation.
     * applyExposure turns it into a compensation step.
     */
    private float exposurePercent;

    private File videoFile;

    private RelativeLayout rootLayout;
    private RelativeLayout dialogContainer;
    private long lastFocusTime;

    /**
     * Time in milliseconds of the last movement or tap. The focus timer waits until more than 1000
     * ms have passed since then.
     */
    private long lastMotionTime;

    /**
     * Device orientation snapped to 0, 90 or 270 by the orientation listener set up in onCreate.
     */
    private int rotation;

    private Timer recordTimer;
    private TimerTask recordTimerTask;
    private View timerLayout;
    private View redDotIndicator;
    /**
     * Seconds counted by the record timer's UI-thread ticks. resetRecordTimer sets it back to 0.
     */
    private long recordSeconds = 0L;
    /**
     * Created along with the activity, so its posts run on the main thread. It schedules the
     * delayed hiding of the focus image.
     */
    private Handler handler = new Handler();
    /**
     * One shared instance, so focusAt can remove a pending hide before it shows a new focus mark.
     */
    private Runnable hideFocusRunnable = new Runnable() {
        public void run() {
            FutureAwayMainAc.this.focusImage.setVisibility(View.GONE);
        }
    };

    private int screenHeight;
    private int screenWidth;
    private float zoomOffset;

    /**
     * Screen width and height in pixels from the default display. startRecording passes them as
     * the video size.
     */
    public void readScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Reads the DATA column of the first row for the uri. The cursor is closed in finally, so it
     * is closed even when the column lookup throws.
     */
    public String getPathFromUri(Context context, Uri uri) {
        String result;

        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { MediaStore.Images.Media.DATA }, null, null,
                null);
        try {
            int idx = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(idx);

        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Inserts into the given MediaStore collection, and only if that insert throws falls back to
     * a media scan of the file path.
     */
    private void addToMediaStore(File file, Uri collection, ContentValues values) {
        // Set only once insert returns, so any exception from the resolver leads to the media scan
        // below.
        boolean addOk = false;
        try {
            getContentResolver().insert(collection, values);
            addOk = true;

        } catch (Exception e) {
            // falls back to a media scan below
        }

        if (!addOk) {

            try {
                // Passing null MIME types lets the scanner infer the type from the file extension.
                // The completion listener does nothing.
                MediaScannerConnection
                        .scanFile(
                                this,
                                new String[] { file.getAbsolutePath() },
                                null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path,
                                                                Uri uri) {

                                    }
                                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always refreshes the gallery thumbnail from MediaHelper's last path when there is one. With
     * showImage it also fades animView to opaque over 200 ms, which gives the capture flash.
     */
    private void showCaptureEffect(boolean showImage) {
        String lastImagePath = MediaHelper.getInstance().getLastPath();
        if (lastImagePath != null) {
            ImageLoader.getInstance().displayImage(
                    lastImagePath, this.galleryButton);
        }
        if (showImage) {
            this.animView.animate().alpha(1.0f).setDuration(200)
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        public void onAnimationStart(Animator animation) {
                        }

                        public void onAnimationRepeat(Animator animation) {
                        }

                        public void onAnimationEnd(Animator animation) {
                            // Snapping alpha back to 0 at the end makes the next flash start from
                            // fully transparent.
                            FutureAwayMainAc.this.animView.setAlpha(0.0f);
                        }

                        public void onAnimationCancel(Animator animation) {
                        }
                    }).start();
        }

    }

    /**
     * A timer is created only when none exists, so repeated resumes don't stack them. Ticks run
     * every 500 ms with no delay and post to the UI thread, because triggerAutoFocus touches the
     * camera and views. Example: movement at t=0 is skipped at 500 and 1000 ms, and focus starts
     * at the 1500 ms tick.
     */
    private void startFocusTimer() {
        if (this.focusTimer == null) {
            this.focusTimer = new Timer();
            this.focusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    FutureAwayMainAc.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long now = new Date().getTime();
                            if (FutureAwayMainAc.this.focusPending
                                    && now - FutureAwayMainAc.this.lastMotionTime > 1000) {
                                FutureAwayMainAc.this.triggerAutoFocus();
                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }

    /**
     * Cancelling and clearing the field lets the next startFocusTimer create a fresh Timer; a
     * cancelled Timer cannot be scheduled again.
     */
    private void stopFocusTimer() {
        if (this.focusTimer != null) {
            this.focusTimer.cancel();
            this.focusTimer = null;
        }
    }

    /**
     * Every call goes through the controller, so callers always see the camera it currently holds,
     * including after switchCamera. Most callers check for null first.
     */
    private Camera getCamera() {
        return this.cameraController.getCamera();
    }

    /**
     * Focuses only in auto or macro mode. In other modes focusPending stays set, so the check
     * repeats on every timer tick. The flag is cleared as soon as focus starts, and the callback
     * shows the success or failure mark for 1 s.
     */
    private void triggerAutoFocus() {
        if (getCamera() != null) {
            try {
                String focusMode = getCamera().getParameters().getFocusMode();
                if (focusMode.equals("auto") || focusMode.equals("macro")) {
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        public void onAutoFocus(boolean success, Camera camera) {
                            FutureAwayMainAc.this.focusImage.setImageResource(success ? R.drawable.focus_succeed : R.drawable.focus_failed);
                            FutureAwayMainAc.this.focusImage.setVisibility(View.VISIBLE);
                            FutureAwayMainAc.this.handler.postDelayed(FutureAwayMainAc.this.hideFocusRunnable, 1000);
                        }
                    });
                    this.focusPending = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While recording it captures at once, without focusing. In continuous-picture mode it also
     * captures directly. Otherwise it autofocuses and captures in the callback whatever the focus
     * result, and any exception on the way still leads to a capture.
     */
    private void takePicture() {
        if (getCamera() != null) {
            this.lastFocusTime = System.currentTimeMillis();
            if (this.recording) {
                capturePhoto();
                return;
            }
            try {
                if (getCamera()
                        .getParameters().getFocusMode()
                        .equals("continuous-picture")) {
                    capturePhoto();
                } else {
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        public void onAutoFocus(boolean success, Camera camera) {
                            FutureAwayMainAc.this.capturePhoto();
                        }
                    });
                }
            } catch (Exception e) {
                capturePhoto();
            }
        }
    }

    /**
     * Zoom ratios are in hundredths, so 100 means 1x. It returns the first i with ratio i ≤
     * zoomLevel ≤ ratio i+1, or the last index. Example with [100,200,400]: 3.0 gives 1, 10.0
     * gives 2, and 2.0 matches i=0 first. A one-entry list gives 0.
     */
    private int findZoomIndex(List<Integer> zooms) {
        int i;
        for (i = 0; i < zooms.size() - 1; i++) {
            double upper = zooms.get(i + 1) / 100.0d;
            double lower = zooms.get(i) / 100.0d;
            if (lower <= this.zoomLevel && this.zoomLevel <= upper) {
                return i;
            }
        }
        return zooms.size() - 1;
    }

    /**
     * Files go in a folder named after the app under the public Pictures directory, which is
     * created if needed; null is returned if it can't be made. The timestamp has second
     * resolution, so two files of the same type in one second share a name.
     */
    private File createOutputFile(int type) {
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getString(R.string.app_name));
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.US)
                .format(new Date());
        if (type == MEDIA_TYPE_IMAGE) {
            return new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_"
                    + timeStamp + ".jpg");
        }
        if (type == MEDIA_TYPE_VIDEO) {
            return new File(mediaStorageDir.getPath() + File.separator
                    + "VID_"
                    + timeStamp + ".mp4");
        }
        return null;
    }

    /**
     * Set by onMotionDetected and cleared by triggerAutoFocus once an autofocus has been started.
     */
    private boolean focusPending;

    /**
     * Stamping the time makes the focus timer wait for a full second without new movement before
     * it focuses.
     */
    private void onMotionDetected() {
        this.focusPending = true;
        this.lastMotionTime = new Date().getTime();
    }

    /**
     * Only binds views, listeners, sensors, the controller and saved settings here. The camera,
     * preview and filters are created in onResume.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);

        readScreenSize();

        this.cameraGrid = findViewById(R.id.cameraGrid);

        this.zoomSlider = findViewById(R.id.zoomSlider);
        this.lightSlider = findViewById(R.id.lightSlider);

        this.infoLayout = findViewById(R.id.layInfo);
        timerLayout=findViewById(R.id.timerLayout);
        redDotIndicator=findViewById(R.id.redDotIndicator);
        this.exposureText = findViewById(R.id.txtExposure);
        this.infoText = findViewById(R.id.txtInfo);
        this.zoomText = findViewById(R.id.txtZoom);
        this.autoFocusText = findViewById(R.id.txtAutoFocus);
        this.lightModeText = findViewById(R.id.txtLightMode);

        this.durationText=findViewById(R.id.txtDuration);

        this.dialogContainer=findViewById(R.id.dialogContainer);

        this.animView = findViewById(R.id.viewAnim);
        this.rootLayout = findViewById(R.id.layRoot);

        this.focusImage = findViewById(R.id.imgFocus);
        this.flashButton = findViewById(R.id.txtFlash);
        this.gridButton = findViewById(R.id.btnGrid);
        this.captureButton = findViewById(R.id.btnCapture);
        this.recordButton = findViewById(R.id.btnRecord);
        this.galleryButton = findViewById(R.id.imgGallery);
        this.cameraTypeLayout = findViewById(R.id.layChangeCameraType);
        this.modeImage = findViewById(R.id.imgPV);

        this.lightModeText.setOnClickListener(this);
        this.autoFocusText.setOnClickListener(this);
        this.gridButton.setOnClickListener(this);
        this.flashButton.setOnClickListener(this);
        this.captureButton.setOnClickListener(this);
        this.recordButton.setOnClickListener(this);
        this.galleryButton.setOnClickListener(this);
        this.cameraTypeLayout.setOnClickListener(this);
        // The accelerometer is only looked up here. onResume registers this activity for its
        // events and onPause unregisters it.
        mSensorManager = (SensorManager) getSystemService(
                Context.SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // The controller must exist before cameraCount is read below and before loadSettings
        // restores its own saved values.
        this.cameraController = new CameraController(this);

        this.switchCameraButton = findViewById(R.id.btnSwitchCamera);
        this.switchCameraButton.setOnClickListener(this);
        // INVISIBLE, not GONE, so the button keeps its layout space.
        if (this.cameraController.cameraCount < 2) {
            this.switchCameraButton.setVisibility(View.INVISIBLE);
        }
        // ORIENTATION_UNKNOWN keeps the previous rotation. 45..134 maps to 90, 225..314 to 270,
        // and all else, 135..224 included, to 0.
        this.orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            public void onOrientationChanged(int deviceOrientation) {
                if (deviceOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                    if (deviceOrientation >= 45 && deviceOrientation < 135) {
                        rotation = 90;
                    } else if (deviceOrientation >= 225 && deviceOrientation < 315) {
                        rotation = 270;
                    } else {
                        rotation = 0;
                    }
                }
            }
        };
        this.hasFlash = getApplicationContext()
                .getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);


        // One Timer for the activity's lifetime. startRecordTimer schedules tasks on it and
        // onDestroy cancels it.
        this.recordTimer = new Timer();



        this.zoomSlider.setOnSeekBarChangeListener(new ForAwaySeekBaApps.SeekListener() {

            @Override
            public void onSeekStart(ForAwaySeekBaApps seekBar, double position) {

            }

            public void onSeekChange(double delta) {
                if(zoomOffset >= 1 && zoomOffset <= 45){
                    zoomOffset += delta;
                }
                // The raw slider delta goes to changeZoom, which divides it by 100.
                FutureAwayMainAc.this.changeZoom((float)delta);
            }
        });

        this.lightSlider.setOnSeekBarChangeListener(new ForAwaySeekBaApps.SeekListener() {
            @Override
            public void onSeekStart(ForAwaySeekBaApps seekBar, double position) {

            }

            // Each step moves the percent by delta/10, e.g. 50 with delta = 25 gives 52.5, and the
            // result is clamped to 0..100.
            public void onSeekChange(double delta) {
                if (delta > 0 && exposurePercent < 100) {
                    exposurePercent += delta / 10;
                }
                if (delta < 0 && exposurePercent > 0) {
                    exposurePercent -= (-delta / 10);
                }
                // The clamp catches overshoot from a single step, for example 98 with delta 30
                // reaches 101 and is cut to 100.
                if (exposurePercent > 100) {
                    exposurePercent = 100;
                }
                if (exposurePercent < 0) {
                    exposurePercent = 0;
                }
                FutureAwayMainAc.this.applyExposure();
            }
        });
        this.gridVisible = PrefsHelper.getBoolean(this, "show_grid", true);
        // The saved zoom and scale are only stored here. They reach the camera and GL filter when
        // setupFilters calls applyZoom during onResume.
        this.zoomLevel = PrefsHelper.getFloat(this, "currentZoom", 1.0f);
        this.scale = PrefsHelper.getFloat(this, "currentScale", 1.0f);
        this.autoFocusEnabled = PrefsHelper.getBoolean(this, "autoFocusEnabled", true);
        this.cameraController.loadSettings(this);

        // Brings the autofocus label and grid views in line with the loaded settings before the
        // first frame.
        this.autoFocusText.setSelected(this.autoFocusEnabled);
        updateGrid();
    }

    /**
     * A new preview view is made on each resume and inserted at index 0, so the controls stay
     * drawn above it. Touches are passed on by returning false, and only ACTION_DOWN with
     * autofocus off leads to focusAt.
     */
    void setupPreview(){
        preview = new CameraPreviewView(this);
        rootLayout.addView(preview, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        cameraController.setPreview(preview);
        preview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN && !autoFocusEnabled) {
                    float fx = event.getRawX();
                    float fy = event.getRawY();
                    float px = event.getX();
                    float py = event.getY();
                    float pw = event.getTouchMajor();
                    float ph = event.getTouchMinor();
                    // The focus box is centred on the touch point in view coordinates and sized by
                    // the touch axes. Example: a touch at (300,400) with major 60 and minor 40
                    // gives (270,380,330,420).
                    Rect focusRect = new Rect(
                            (int) (px - pw / 2),
                            (int) (py - ph / 2),
                            (int) (px + pw / 2),
                            (int) (py + ph / 2));
                    // Raw screen coordinates are used only to place the focus image, while
                    // focusRect drives the camera.
                    Point clickPoint = new Point((int) fx, (int) fy);
                    focusAt(focusRect, clickPoint);
                }
                return false;
            }
        });
    }

    /**
     * The flash is turned off and recording stopped while the camera is still open, and only then
     * is the camera closed. The preview is removed so that the next onResume adds a fresh one.
     */
    protected void onPause() {
        super.onPause();
        turnFlashOff();
        mSensorManager.unregisterListener(this);
        stopFocusTimer();
        // Returns at once when not recording, so pausing while idle is harmless.
        stopRecording();
        this.cameraController.closeCamera();
        if (this.preview != null) {
            this.preview.release();
            this.rootLayout.removeView(this.preview);
        }
        this.orientationListener.disable();
        savePreferences();
    }

    /**
     * setupFilters runs after the preview and camera exist, because it sets the preview's filter
     * chain and calls applyZoom, which reads camera parameters. An exception at any step skips the
     * rest and shows a toast.
     */
    protected void onResume() {
        super.onResume();
        this.focusImage.setVisibility(View.GONE);
        try {
            setupPreview();
            this.cameraController.openCamera();
            updateSwitchVisibility();
            updateExposureFromCamera();
            setupFilters();
            if (this.orientationListener.canDetectOrientation()) {
                this.orientationListener.enable();
            }

            startFocusTimer();
            mSensorManager.registerListener(this,
                    accelerometer,
                    SensorManager.SENSOR_DELAY_UI);
            // Passing false only refreshes the gallery thumbnail, without the flash animation.
            showCaptureEffect(false);
            MediaHelper.getInstance().reload();
        } catch (Exception e) {
            Toast.makeText(this, "Failed to open the camera", Toast.LENGTH_LONG).show();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Cancelling ends any running record task and the timer thread.
        this.recordTimer.cancel();
    }

    /**
     * The SeekBar callbacks from the interface are empty; both sliders use their own SeekListener.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * The step is divided by 100 and the result clamped to 1..45, for example 2.0 with step 50
     * becomes 2.5. scale is set to zoomLevel here, but applyZoom then works it out again from the
     * hardware ratios.
     */
    public void changeZoom(float step){
        this.zoomLevel += step / 100;
        if (this.zoomLevel > 45) {
            this.zoomLevel = 45;
        }
        if (this.zoomLevel < 1.0f) {
            this.zoomLevel = 1.0f;
        }
        this.scale = this.zoomLevel;
        applyZoom();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Hides the info overlay but still leaves through super.
     */
    public void onBackPressed() {
        if (this.infoLayout.getVisibility() == View.VISIBLE) {
            this.infoLayout.setVisibility(View.GONE);
        }
        super.onBackPressed();
    }

    /**
     * Dispatches on the view id, and every matched branch returns. Capture and record first check
     * permissions with request codes 100 and 200, which onRequestPermissionsResult uses to resume
     * the action.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCapture) {
            if (checkPermissions(100)) {
                takePicture();
            }
            return;
        }
        if (id == R.id.btnGrid) {
            this.gridVisible = !this.gridVisible;
            updateGrid();
            return;
        }
        if (id == R.id.btnRecord) {
            if (checkPermissions(200)) {
                toggleRecording();
            }
            return;
        }
        if (id == R.id.btnSwitchCamera) {
            // Torch is turned off before switching, because flashOn belongs to the old camera.
            // Zoom, white-balance visibility and exposure are then read or applied again for the
            // new camera.
            if (getCamera() != null) {
                if (this.flashOn) {
                    turnFlashOff();
                }
                this.cameraController.switchCamera();
                applyZoom();
                updateSwitchVisibility();
                updateExposureFromCamera();
            }
            return;
        }
        if (id == R.id.imgGallery) {
            Pasa_N_Ac.openActivity(this,
                    new Intent(this, FutureAwayGallery.class));
            return;
        }
        if (id == R.id.layChangeCameraType) {
            // The layout's selected state is the mode flag: selected means video mode with the
            // record button, unselected means photo mode with the capture button.
            this.cameraTypeLayout.setSelected(!this.cameraTypeLayout.isSelected());
            if (this.cameraTypeLayout.isSelected()) {
                this.cameraController.setVideoMode();
                this.modeImage.setImageResource(R.drawable.video_mode);
                this.captureButton.setVisibility(View.INVISIBLE);
                this.recordButton.setVisibility(View.VISIBLE);
                return;
            }
            this.cameraController.setPhotoMode();
            this.captureButton.setVisibility(View.VISIBLE);
            this.recordButton.setVisibility(View.INVISIBLE);
            this.modeImage.setImageResource(R.drawable.photo_mode);
            return;
        }
        if (id == R.id.txtAutoFocus) {
            this.autoFocusEnabled = !this.autoFocusEnabled;
            this.autoFocusText.setSelected(this.autoFocusEnabled);
            return;
        }
        if (id == R.id.txtFlash) {
            // Each press turns the torch on or off from flashOn. Devices without the flash feature
            // only get a toast.
            if (!this.hasFlash) {
                Toast.makeText(Pasa_N_Ac.getAppContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                return;
            } else if (this.flashOn) {
                turnFlashOff();
                return;
            } else {
                turnFlashOn();
                return;
            }
        }
        if (id == R.id.txtLightMode) {
            showWhiteBalanceMenu();
        }
    }

    /**
     * True when CAMERA and WRITE_EXTERNAL_STORAGE are granted. Otherwise requests the missing ones
     * with requestCode, and onRequestPermissionsResult acts once they are granted.
     */
    private boolean checkPermissions(int requestCode) {
        List<String> missing = new ArrayList<String>();
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        requestPermissions(missing.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * Shows the light-mode label only when the controller reports white-balance support. GONE also
     * frees its layout space.
     */
    private void updateSwitchVisibility() {
        this.lightModeText.setVisibility(this.cameraController.supportsWhiteBalance() ? View.VISIBLE : View.GONE);
    }

    /**
     * Acts as a toggle: if the container already holds the menu, it is cleared and the label turns
     * white. Otherwise the menu is built from the camera's supported white-balance values, with
     * the current value preselected; its index is -1 if it is not in the list.
     */
    private void showWhiteBalanceMenu() {
        if (this.dialogContainer.getChildCount() > 0) {
            this.dialogContainer.removeAllViews();
            this.lightModeText.setTextColor(Color.WHITE);
        } else if (getCamera() != null) {
            this.lightModeText.setTextColor(COLOR_ACTIVE);
            try {
                final Camera.Parameters parameters = getCamera()
                        .getParameters();
                List<String> supportedWhiteBalance = parameters
                        .getSupportedWhiteBalance();
                String selected = parameters.getWhiteBalance();
                if (supportedWhiteBalance != null && supportedWhiteBalance.size() > 0) {
                    List<WhiteBalanceItem> items = new ArrayList<WhiteBalanceItem>();
                    for (String value : supportedWhiteBalance) {
                        // A label is looked up as a string resource named after the value with '-'
                        // turned into '_', for example "cloudy-daylight" becomes
                        // "cloudy_daylight". An id of 0 means no such resource, so the raw value
                        // is shown instead.
                        int id = getResources().getIdentifier(
                                value.replace('-', '_'), "string", getPackageName());
                        if (id == 0) {
                            items.add(new WhiteBalanceItem(value, value));
                        } else {
                            items.add(new WhiteBalanceItem(value,
                                    getResources().getString(id)));
                        }
                    }
                    WhiteBalanceAdapter adapter = new WhiteBalanceAdapter(items,
                            supportedWhiteBalance.indexOf(selected));
                    WhiteBalanceDialog whiteBalanceDialog = new WhiteBalanceDialog();
                    whiteBalanceDialog.show(
                            this.dialogContainer, adapter);
                    whiteBalanceDialog
                            .setSelectionListener(
                                    new WhiteBalanceDialog.SelectionListener() {
                                        @Override
                                        public void onSelected(WhiteBalanceItem item) {
                                            lightModeText
                                                    .setTextColor(Color.WHITE);
                                            try {
                                                // The chosen value is written onto the parameters
                                                // read when the menu opened, and is also handed to
                                                // the controller.
                                                parameters
                                                        .setWhiteBalance(item.getValue());
                                                cameraController
                                                        .setWhiteBalance(item.getValue());
                                                getCamera()
                                                        .setParameters(parameters);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns without change if already recording, if there is no camera, or if no file can be
     * created. The recording size is the screen size. Mode switching, the gallery and camera
     * switching stay disabled until stopRecording turns them back on.
     */
    private void startRecording() {

        if (recording) return;
        if (getCamera() == null) return;
        videoFile = createOutputFile(MEDIA_TYPE_VIDEO);
        if (videoFile == null) {
            Toast.makeText(this, "Unable to start recording. Could not create a file.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        this.cameraTypeLayout.setEnabled(false);
        this.recording = true;
        this.videoRecorder.startRecording(videoFile.getAbsolutePath(), this.screenWidth, this.screenHeight);
        this.galleryButton.setEnabled(false);
        this.switchCameraButton.setEnabled(false);
        startRecordTimer();
    }

    /**
     * Turns the controls back on, finishes the file and adds it to MediaHelper and MediaStore. The
     * thumbnail is refreshed with a flash now, and again without one a second later.
     */
    private void stopRecording() {
        if (!this.recording) {
            return;
        }
        this.cameraTypeLayout.setEnabled(true);
        this.recording = false;
        this.videoRecorder.stopRecording();
        MediaHelper.getInstance().addVideo(videoFile);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                FutureAwayMainAc.this.showCaptureEffect(false);
            }
        }, 1000);
        showCaptureEffect(true);
        resetRecordTimer();
        this.galleryButton.setEnabled(true);
        this.switchCameraButton.setEnabled(true);

        this.timerLayout.setVisibility(View.INVISIBLE);

        ContentValues values = new ContentValues();
        values.put("title", getString(R.string.app_name));
        values.put("description", getString(R.string.app_name));
        values.put("datetaken", System.currentTimeMillis());
        // bucket_id is the hash of the lower-cased full path, and bucket_display_name is the
        // lower-cased file name.
        values.put("bucket_id", this.videoFile.toString().toLowerCase(Locale.US).hashCode());
        values.put("bucket_display_name", this.videoFile.getName().toLowerCase(Locale.US));
        values.put("_data", this.videoFile.getAbsolutePath());
        addToMediaStore(this.videoFile, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The file is named by epoch milliseconds and sized to the preview's current size. The
     * callback takes the file path behind the content uri for MediaHelper and the media entry.
     */
    private void capturePhoto() {
        preview.capture(getString(R.string.app_name), System.currentTimeMillis() + ".jpg",
                preview.getWidth(), preview.getHeight(), new CameraPreviewView.CaptureCallback() {
                    @Override
                    public void onCaptured(Uri uri) {
                        String path = getPathFromUri(getApplicationContext(), uri);
                        MediaHelper.getInstance().addImage(path);
                        showCaptureEffect(true);
                        File imageFile = new File(path);
                        ContentValues values = new ContentValues();
                        values.put("title", getString(R.string.app_name));
                        values.put("description", "quch be");
                        values.put("datetaken", System.currentTimeMillis());
                        values.put("bucket_id", imageFile.toString().toLowerCase(Locale.US).hashCode());
                        values.put("bucket_display_name", imageFile.getName().toLowerCase(Locale.US));
                        values.put("_data", imageFile.getAbsolutePath());
                        // Uses the same insert-then-scan route as videos, but into the images
                        // collection.
                        addToMediaStore(imageFile, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                });
    }

    private void updateFlashButton() {
        this.flashButton.setSelected(flashOn);
    }

    /**
     * Runs only when the controller reports exposure support. It maps compensation to a percent of
     * the range, truncated: with min -12, max 12 and compensation 0 it gives 12 / 24 × 100 = 50.
     */
    private void updateExposureFromCamera() {
        if (this.cameraController.supportsExposure()) {
            Camera.Parameters parameters = getCamera().getParameters();
            int compensation = this.cameraController.getExposureCompensation();
            int min = parameters.getMinExposureCompensation();
            int percentageOfMax = (int) ((float) (compensation - min) / Math.abs(parameters.getMaxExposureCompensation() - min) * 100.0f);
            this.exposureText.setText(String.format(Locale.US, "%d%%", percentageOfMax));
            this.exposurePercent = percentageOfMax;
        }
    }

    private void toggleRecording() {
        if (recording) {
            stopRecording();
        }
        else {
            startRecording();
        }
    }

    private void updateGrid() {
        this.cameraGrid.setShowOnlyTarget(this.gridVisible);
        this.gridButton.setSelected(this.gridVisible);
    }

    /**
     * Torch mode keeps the flash lit all the time, not only at capture. flashOn changes only after
     * setParameters succeeds, so a failure leaves it false.
     */
    private void turnFlashOn() {
        if (!this.flashOn) {
            try {
                Camera.Parameters parameters = getCamera()
                        .getParameters();
                parameters.setFlashMode("torch");
                getCamera().setParameters(parameters);
                this.flashOn = true;
                updateFlashButton();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless flashOn is set. On failure flashOn stays true and the button stays
     * selected.
     */
    private void turnFlashOff() {
        if (this.flashOn) {
            try {
                Camera.Parameters parameters = getCamera()
                        .getParameters();
                parameters.setFlashMode("off");
                getCamera().setParameters(parameters);
                this.flashOn = false;
                updateFlashButton();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the touch box into a single camera focus area and puts the focus mode to auto, so that
     * triggerAutoFocus will act. onMotionDetected then arms the timer, so the actual focus runs on
     * the first tick more than a second later. Cameras with no focus areas get only that arming.
     */
    private void focusAt(Rect focusRect, Point clickPoint) {
        if (getCamera() != null) {
            try {
                this.handler.removeCallbacks(this.hideFocusRunnable);
                this.focusImage.setImageResource(R.drawable.focus);
                Camera.Parameters parameters = getCamera()
                        .getParameters();
                if (parameters.getMaxNumFocusAreas() != 0) {
                    // map the touch rectangle into the camera's -1000..1000 area space, clipped to it
                    Rect rect = new Rect();
                    // Maps view pixels to the camera's -1000..1000 space. Example: on a
                    // 1000-pixel-wide preview, left 250 becomes 250 × 2000 / 1000 - 1000 = -500.
                    rect.set((focusRect.left * 2000) / this.preview.getWidth() - 1000,
                            (focusRect.top * 2000) / this.preview.getHeight() - 1000,
                            (focusRect.right * 2000) / this.preview.getWidth() - 1000,
                            (focusRect.bottom * 2000) / this.preview.getHeight() - 1000);
                    rect.intersect(-1000, -1000, 1000, 1000);
                    ArrayList<Camera.Area> areas = new ArrayList<Camera.Area>();
                    areas.add(new Camera.Area(rect, 1000));
                    parameters.setFocusMode("auto");
                    parameters.setFocusAreas(areas);
                    getCamera().setParameters(parameters);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Margins centre the focus image on the raw tap point, using its current
                    // measured size.
                    params.setMargins(clickPoint.x - (this.focusImage.getWidth() / 2),
                            clickPoint.y - (this.focusImage.getHeight() / 2), 0, 0);
                    this.focusImage.setVisibility(View.VISIBLE);
                    this.focusImage.setLayoutParams(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.focusImage.setImageResource(R.drawable.focus_failed);
                this.handler.postDelayed(this.hideFocusRunnable, 1000);
            }
            onMotionDetected();
        }
    }

    /**
     * Writes under the same keys onCreate reads, then lets the controller save its own settings.
     */
    private void savePreferences() {
        PrefsHelper.putFloat(this, "currentZoom", this.zoomLevel);
        PrefsHelper.putFloat(this, "currentScale", this.scale);
        PrefsHelper.putBoolean(this, "autoFocusEnabled", this.autoFocusEnabled);
        PrefsHelper.putBoolean(this, "show_grid", this.gridVisible);
        this.cameraController.saveSettings(this);
    }

    /**
     * Below the last ratio, the hardware step at the found index is used with scale 1. Past it,
     * the GL scale makes up the rest: with [100,200,400] and zoomLevel 10 the index is 2 and the
     * scale is 10 / 4 = 2.5. scaleFilter must already exist.
     */
    private void applyZoom() {
        try {
            Camera.Parameters parameters = getCamera().getParameters();
            if (parameters.isZoomSupported()) {
                List<Integer> zooms = parameters.getZoomRatios();
                if (zooms == null || zooms.size() == 0) {
                    zooms = new ArrayList<Integer>();
                    zooms.add(100);
                }
                int zoomIndex = findZoomIndex(zooms);
                if (parameters.getZoom() != zoomIndex) {
                    parameters.setZoom(zoomIndex);
                    getCamera().setParameters(parameters);
                }
                // beyond the hardware zoom range the rest is applied as a GL scale
                if (zoomIndex < zooms.size() - 1) {
                    this.scale = 1.0f;
                } else {
                    float fraction = zooms.get(zoomIndex) / 100.0f;
                    this.scale = this.zoomLevel / fraction;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        // The same factor on all three axes enlarges the preview evenly about the matrix origin.
        Matrix.scaleM(matrix, 0, this.scale, this.scale, this.scale);
        this.scaleFilter.setMatrix(matrix);
        this.zoomText.setText(String.format(Locale.US, "%.1fx", this.zoomLevel));
    }

    /**
     * Takes a View, so it can serve as a layout click handler. It sets exposure back to the
     * middle, 50, and zoom and scale to 1, then applies both.
     */
    public void onResetClicked(View v) {
        this.exposurePercent = 50.0f;


        this.zoomLevel = 1.0f;
        this.scale = 1.0f;
        applyZoom();
        applyExposure();
    }

    /**
     * Shows the truncated percent, then computes min + |range - 1| × percent / 100, truncated
     * toward zero, and adds 1 when the result is at least 0. With min -12 and max 12: 0% gives
     * -12, 50% gives 0 and then 1, and 100% gives 11 and then 12. The camera is written only when
     * the value changes.
     */
    private void applyExposure() {
        this.exposureText.setText(String.format(Locale.US, "%d%%", (int) this.exposurePercent));
        try {
            Camera.Parameters parameters = getCamera().getParameters();


            int min = parameters.getMinExposureCompensation();
            int max = parameters.getMaxExposureCompensation();
            int current = parameters.getExposureCompensation();
            int valueToSet = (int) (min + Math.abs((max - min) - 1) * (this.exposurePercent / 100.0f));
            if (valueToSet > -1) {
                valueToSet++;
            }

            if (current != valueToSet && valueToSet != 0) {
                parameters.setExposureCompensation(valueToSet);
                this.cameraController.setExposureCompensation(valueToSet);
                try {
                    getCamera().setParameters(parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }
    /**
     * Builds new scale and recorder filters on each resume, with the scale filter ahead of the
     * recorder, and installs them on the new preview. applyZoom then loads the current scale into
     * the new filter.
     */
    private void setupFilters() {
        List<GlFilter> filters = new LinkedList<GlFilter>();
        this.scaleFilter = new ScaleFilter();
        filters.add(this.scaleFilter);
        this.videoRecorder = new VideoRecorder();
        filters.add(this.videoRecorder);
        this.preview.setFilter(new FilterChain(filters));
        applyZoom();
    }

    /**
     * The first event only seeds the last readings, so it never counts as movement. Later, a
     * change over 0.5 on any axis between two events counts as movement, for example x going from
     * 0.2 to 0.9. The readings are updated even when autofocus is off.
     */
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if(!mInitialized) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mInitialized = true;
        }

        float deltaX = Math.abs(mLastX - x);
        float deltaY = Math.abs(mLastY - y);
        float deltaZ = Math.abs(mLastZ - z);
        if(autoFocusEnabled) {
            // movement schedules a new auto focus
            if (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5) {
                onMotionDetected();
            }
        }
        mLastX = x;
        mLastY = y;
        mLastZ = z;
    }

    Sensor accelerometer;
    float mLastX = 0, mLastY = 0, mLastZ = 0;
    /**
     * Never reset, so after a resume the first new reading is compared with the last one before
     * the pause.
     */
    private boolean mInitialized = false;
    SensorManager mSensorManager;

    /**
     * Accuracy changes are ignored; only raw readings matter for movement detection.
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Cancels any earlier task first. Ticks start after 1 s and repeat every second. The timer
     * thread only posts; the count, text and views change on the UI thread.
     */
    void startRecordTimer(){
        timerLayout.setVisibility(View.VISIBLE);

        if (recordTimerTask != null) {
            recordTimerTask .cancel();
        }
        recordTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Counted on the UI thread, so a tick that resetRecordTimer has cancelled
                        // counts no more.
                        if (recordTimerTask == null) {
                            return;
                        }
                        recordSeconds++;
                        // Splits the count into hours, minutes and seconds. Example: 3725 seconds
                        // gives 1, 2 and 5, shown as "01:02:05".
                        long hour = recordSeconds /3600;
                        long minute = (recordSeconds - 3600*hour)/60;
                        long second= recordSeconds - (3600*hour+60*minute);
                        String min = minute<10?String.format(Locale.US, "0%d", minute):String.valueOf(minute);
                        String sec = second<10?String.format(Locale.US, "0%d", second):String.valueOf(second);

                        if(hour==0) {
                            durationText.setText("00"+":"+min + ":" + sec);
                        }
                        else {
                            durationText.setText("0" + hour + ":" + min + ":" + sec);
                        }
                        // Even seconds show btn_record and odd seconds show recording_button, and
                        // the red dot flips each tick, so both blink with a two-second cycle.
                        if(recordSeconds%2==0) {
                            recordButton.setImageResource(R.drawable.btn_record);
                        }
                        else{
                            recordButton.setImageResource(R.drawable.recording_button);
                        }
                        redDotIndicator.setVisibility(redDotIndicator.getVisibility()==View.VISIBLE?View.INVISIBLE:View.VISIBLE);
                    }
                });


            }
        };
        // A one-second delay means the first tick shows 00:00:01 after one second of recording.
        recordTimer.schedule(recordTimerTask, 1000, 1000);
    }
    /**
     * Runs only while a task exists, clearing the count, the text, the button image and the timer
     * view.
     */
    void resetRecordTimer(){
        if (recordTimerTask != null) {
            recordSeconds=0;
          durationText.setText("00:00:00");
            recordButton.setImageResource(R.drawable.btn_record);
            timerLayout.setVisibility(View.INVISIBLE);

            recordTimerTask.cancel();
            recordTimerTask=null;
        }
    }


    /**
     * Hides the info overlay and opens this app's system details page, where denied permissions
     * can be granted by hand.
     */
    public void btnTurnOn_Click(View view) {
        infoLayout.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Non-null only between startFocusTimer and stopFocusTimer.
     */
    private Timer focusTimer;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The flag is true only when every result is granted. An empty result array leaves it
        // true.
        boolean permissionsGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = false;
                break;
            }
        }
        switch (requestCode) {
            case 100:



                if (permissionsGranted) {
                    // The action runs after one second and only if a preview has been created by
                    // then.
                    new Handler().postDelayed(
                            new Runnable() {

                                @Override
                                public void run() {
                                    if (preview != null) {
                                        takePicture();
                                    }
                                }
                            },
                            1000);

                    return;
                }
                // A denial shows the info overlay with a capture-specific message instead of
                // taking the picture.
                infoText
                        .setText(getString(R.string.capture_permission));

                this.infoLayout
                        .setVisibility(View.VISIBLE);
                break;
            case 200:



                if (permissionsGranted) {
                    new Handler()
                            .postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (preview != null) {
                                                toggleRecording();
                                            }
                                        }
                                    }, 1000);

                    return;
                }
                // For a refused recording request, the overlay shows the recording message
                // instead.
                infoText
                        .setText(getString(R.string.record_permission));
                this.infoLayout
                        .setVisibility(View.VISIBLE);
                break;
        }
    }
}
