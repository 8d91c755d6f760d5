/*
 * Drives the zoom camera activity in Robolectric against two emulated cameras whose parameters are
 * set before launch. Each test calls launch, which starts the activity, feeds the GL preview a
 * surface by hand and drains the main looper. Helpers click, drag and read views, then idle so
 * posted work has run before the asserts. Results are read from the emulated camera's live
 * parameters, from view state, from files under the public Pictures folder, and from the
 * ShadowContentResolver's recorded inserts. waitUntil polls for work that other threads post back.
 */
package com.calrolia.binocularsspy45x.zoomcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gl.CameraPreviewView;
import helper.CameraController;
import helper.MediaHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FutureAwayMainAcTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<FutureAwayMainAc> controller;
    private FutureAwayMainAc activity;
    private CameraPreviewView preview;

    @Before
    public void setUp() {
        // Camera 0 faces back and camera 1 faces front. Both report a sensor orientation of 90,
        // and the tests expect display orientations of 90 and 270 for them.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Changes made to these parameters persist in the emulated camera that the activity opens
        // later.
        Camera.Parameters parameters = parameters(0);
        parameters.set("zoom-supported", "true");
        // Zoom indices 0..3 map to 1x, 1.5x, 2x and 4x, so past index 3 the zoom test expects a GL
        // scale on top.
        parameters.set("max-zoom", "3");
        parameters.set("zoom-ratios", "100,150,200,400");
        parameters.set("whitebalance-values", "auto,daylight,cloudy-daylight");
        parameters.set("whitebalance", "auto");
        // One focus area makes tap-to-focus possible; the tap test expects exactly one area.
        shadowOf(parameters).setMaxNumFocusAreas(1);
        // Granted by default; captureAndRecordAskForPermissions denies them itself.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The flash feature is on by default; torchWithoutFlashShowsToast turns it off before
        // launch.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The movement test needs a default accelerometer to send events through.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** The live parameters that the emulated camera with this id hands out. */
    private static Camera.Parameters parameters(int id) {
        // The camera is released at once so the activity can open the same id; its parameters
        // object stays readable afterwards.
        Camera camera = Camera.open(id);
        camera.release();
        return camera.getParameters();
    }

    /** Starts the app as the launcher does, then stands in for the GL thread's surface. */
    private void launch() {
        // The launcher intent gives the activity the same start that tapping the app icon does.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(FutureAwayMainAc.class, intent).setup();
        activity = controller.get();
        // The preview is assumed to be the first child of layRoot.
        preview = (CameraPreviewView) ((ViewGroup) activity.findViewById(R.id.layRoot)).getChildAt(0);
        // Passing the laid-out view's own size makes the GL surface match the preview; the capture
        // test expects the JPEG to have these dimensions.
        preview.onSurfaceCreated(null, null);
        preview.onSurfaceChanged(null, preview.getWidth(), preview.getHeight());
        idle();
    }

    private static void idle() {
        // The main looper is paused under Robolectric, so posted work runs only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Camera camera() {
        // Reads the private field by name, so renaming cameraController breaks every test that
        // calls camera.
        CameraController cameraController = ReflectionHelpers.getField(activity, "cameraController");
        return cameraController.getCamera();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private static int drawableRes(ImageView view) {
        // Compares drawables by the resource id they were inflated from, since drawable objects
        // are not equal across loads.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Drags from the middle of a vertical slider, by dy pixels upwards. */
    private void drag(int id, float dy) {
        View slider = view(id);
        long now = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        // All three events share one timestamp and x = 10; only y changes, so a positive dy moves
        // the finger up.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y - dy, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y - dy, 0));
        idle();
    }

    /** The scale that the preview's next frame is drawn with. */
    private float frameScale() {
        preview.onDrawFrame(null);
        float[] transform = preview.getTransform();
        // The length of the matrix's first column is its scale whatever the rotation: a 2.5 scale
        // turned 90° gives [0, 2.5], whose length is 2.5.
        return (float) Math.hypot(transform[0], transform[1]);
    }

    /** Gives the main thread's queue, which other threads post to, up to 3 s to meet the condition. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 150 rounds of 20 ms give about 3 s. Idling after each sleep runs whatever other threads
        // have posted in the meantime.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Fails the test if the time ran out before the condition held.
        assertTrue(condition.getAsBoolean());
    }

    /** The start: the main screen with the camera's preview under it, saved as target/main-screen.png. */
    @Test
    public void start() throws Exception {
        launch();
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals(90, shadowOf(camera()).getDisplayOrientation());
        assertEquals("1.0x", text(R.id.txtZoom));
        assertEquals(View.VISIBLE, view(R.id.btnSwitchCamera).getVisibility());
        View screen = activity.getWindow().getDecorView();
        // The whole decor view is rendered into a bitmap, which needs the native graphics mode set
        // on the class.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; opening it fails if no target folder
        // exists there.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Zoom: a hundredth of the drag, the camera's zoom index from its ratios, a GL scale beyond the last ratio, 1..45. */
    @Test
    public void zoomSliderUsesHardwareZoomThenScale() {
        launch();
        // 1 + 150/100 = 2.5x, which lies between the ratios 200 and 400. The test expects hardware
        // index 2 with no GL scale.
        drag(R.id.zoomSlider, 150);
        assertEquals("2.5x", text(R.id.txtZoom));
        assertEquals(2, camera().getParameters().getZoom());
        assertEquals(1f, frameScale(), 0.001f);
        // Drags add up: 2.5 + 750/100 = 10.0x. That is beyond the last ratio, so index 3 (4x) is
        // used and GL scales by 10 / 4 = 2.5.
        drag(R.id.zoomSlider, 750);
        assertEquals("10.0x", text(R.id.txtZoom));
        assertEquals(3, camera().getParameters().getZoom());
        assertEquals(2.5f, frameScale(), 0.001f);
        // Drags far past either end clamp the zoom to 45x and then back to 1x.
        drag(R.id.zoomSlider, 10000);
        assertEquals("45.0x", text(R.id.txtZoom));
        drag(R.id.zoomSlider, -10000);
        assertEquals("1.0x", text(R.id.txtZoom));
        assertEquals(0, camera().getParameters().getZoom());
    }

    /** Light: a tenth of the drag in percent, 0..100, and the camera's exposure compensation. */
    @Test
    public void lightSliderSetsExposure() {
        launch();
        // 50 + 25/10 = 52.5, shown as 52%. The test expects a compensation of 1 at that value.
        drag(R.id.lightSlider, 25);
        assertEquals("52%", text(R.id.txtExposure));
        assertEquals(1, camera().getParameters().getExposureCompensation());
        // The two ends, 100% and 0%, are expected to reach 6 and -6.
        drag(R.id.lightSlider, 10000);
        assertEquals("100%", text(R.id.txtExposure));
        assertEquals(6, camera().getParameters().getExposureCompensation());
        drag(R.id.lightSlider, -10000);
        assertEquals("0%", text(R.id.txtExposure));
        assertEquals(-6, camera().getParameters().getExposureCompensation());
    }

    /** Reset on a camera without hardware zoom, where the whole zoom is the GL scale. */
    @Test
    public void resetControlGoesBackToOneAndHalf() {
        // Without hardware zoom, the 2.5x below is carried entirely by the GL scale.
        parameters(0).set("zoom-supported", "false");
        launch();
        drag(R.id.zoomSlider, 150);
        drag(R.id.lightSlider, 100);
        assertEquals(2.5f, frameScale(), 0.001f);
        ArrayList<View> found = new ArrayList<View>();
        // The reset control is found by its text, so it has no id the test can use.
        activity.getWindow().getDecorView().findViewsWithText(found, app.getString(R.string.reset),
                View.FIND_VIEWS_WITH_TEXT);
        // There is no idle after the click, so the reset must take effect during the click itself.
        found.get(0).performClick();
        assertEquals("1.0x", text(R.id.txtZoom));
        assertEquals("50%", text(R.id.txtExposure));
        assertEquals(1f, frameScale(), 0.001f);
    }

    @Test
    public void captureStoresTheShownPreviewAsJpeg() throws Exception {
        launch();
        click(R.id.btnCapture);
        // The capture waits on autofocus; the successful callback and the following frame draw let
        // it finish.
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        preview.onDrawFrame(null);
        idle();
        String path = MediaHelper.getInstance().getLastPath();
        // The saved file lands in the app's own folder under the public Pictures directory.
        assertTrue(path, path.contains("/" + Environment.DIRECTORY_PICTURES + "/" + app.getString(R.string.app_name) + "/"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals("image/jpeg", options.outMimeType);
        // The JPEG's size equals the preview's, so it is the shown preview rather than a camera
        // picture.
        assertEquals(preview.getWidth(), options.outWidth);
        assertEquals(preview.getHeight(), options.outHeight);
        // the flash: animated to white over 200 ms, back to clear at the end
        assertEquals(200, view(R.id.viewAnim).animate().getDuration());
        assertEquals(0f, view(R.id.viewAnim).getAlpha(), 0f);
        // The gallery button's thumbnail is posted back from another thread, hence the polling.
        waitUntil(() -> ((ImageView) view(R.id.imgGallery)).getDrawable() != null);
    }

    @Test
    public void modeControlSwapsCaptureAndRecord() {
        launch();
        click(R.id.layChangeCameraType);
        // Video mode sets the camera's recording-hint, and photo mode clears it again.
        assertEquals("true", camera().getParameters().get("recording-hint"));
        assertEquals(R.drawable.video_mode, drawableRes(view(R.id.imgPV)));
        assertEquals(View.INVISIBLE, view(R.id.btnCapture).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btnRecord).getVisibility());
        click(R.id.layChangeCameraType);
        assertEquals("false", camera().getParameters().get("recording-hint"));
        assertEquals(R.drawable.photo_mode, drawableRes(view(R.id.imgPV)));
        assertEquals(View.VISIBLE, view(R.id.btnCapture).getVisibility());
    }

    private File startRecording() {
        launch();
        click(R.id.layChangeCameraType);
        click(R.id.btnRecord);
        // Files must be listed after the record click; the new video is expected to be the
        // folder's only file.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name)).listFiles();
        assertEquals(1, files.length);
        // Expected name: VID_, eight digits, an underscore, six digits, then .mp4.
        assertTrue(files[0].getName(), files[0].getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        // During recording, both the gallery and the mode switch are disabled.
        assertFalse(view(R.id.imgGallery).isEnabled());
        assertFalse(view(R.id.layChangeCameraType).isEnabled());
        // Draws one frame while recording is running.
        preview.onDrawFrame(null);
        return files[0];
    }

    private void assertRecordingEnded(File video) {
        assertEquals(video.getAbsolutePath(), MediaHelper.getInstance().getLastPath());
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        // Only the latest insert is checked, so it must be the one for the finished video.
        ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(video.getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.Video.Media.DATA));
        // Once recording stops, the timer reads zero again and is hidden, and every control that
        // was disabled is enabled.
        assertEquals("00:00:00", text(R.id.txtDuration));
        assertEquals(View.INVISIBLE, view(R.id.timerLayout).getVisibility());
        assertTrue(view(R.id.imgGallery).isEnabled());
        assertTrue(view(R.id.btnSwitchCamera).isEnabled());
        assertTrue(view(R.id.layChangeCameraType).isEnabled());
    }

    @Test
    public void recordButtonRecordsWithCountingTimer() throws Exception {
        File video = startRecording();
        // The timer ticks on another thread; once it first changes it must read exactly one
        // second.
        waitUntil(() -> !text(R.id.txtDuration).equals("00:00:00"));
        assertEquals("00:00:01", text(R.id.txtDuration));
        assertEquals(View.INVISIBLE, view(R.id.redDotIndicator).getVisibility());
        assertEquals(R.drawable.recording_button, drawableRes(view(R.id.btnRecord)));
        // A second click on the record button stops the recording; a frame is then drawn before
        // the checks.
        click(R.id.btnRecord);
        preview.onDrawFrame(null);
        assertRecordingEnded(video);
    }

    @Test
    public void pauseWhileRecordingKeepsTheVideo() {
        File video = startRecording();
        // Pausing the activity mid-recording must finish the video as a normal stop does, with the
        // file kept and indexed.
        controller.pause();
        idle();
        assertRecordingEnded(video);
    }

    @Test
    public void torchTurnsOnAndOff() {
        launch();
        // Turning the torch on sets flash mode torch and selects the button; a second click
        // reverses both.
        click(R.id.txtFlash);
        assertEquals("torch", camera().getParameters().getFlashMode());
        assertTrue(view(R.id.txtFlash).isSelected());
        click(R.id.txtFlash);
        assertEquals("off", camera().getParameters().getFlashMode());
        assertFalse(view(R.id.txtFlash).isSelected());
    }

    @Test
    public void torchWithoutFlashShowsToast() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        launch();
        click(R.id.txtFlash);
        // The feature check is made before the camera's flash mode is touched.
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchCameraTurnsTorchOffFirst() {
        launch();
        click(R.id.txtFlash);
        // The back camera's parameters are kept so the test can check them after the switch.
        Camera.Parameters back = camera().getParameters();
        click(R.id.btnSwitchCamera);
        // The torch is turned off on the back camera, not just on the newly opened one.
        assertEquals("off", back.getFlashMode());
        assertFalse(view(R.id.txtFlash).isSelected());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        // The front camera is opened and previewing, and the test expects a display orientation of
        // 270 for it.
        assertEquals(270, shadowOf(camera()).getDisplayOrientation());
    }

    /** Draws the grid and tells whether a line of thirds shows. */
    private boolean gridShowsThirds() {
        View grid = view(R.id.cameraGrid);
        Bitmap bitmap = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(bitmap));
        // One pixel at a third of the width, 5 px from the top, is non-transparent only if a
        // vertical third line is drawn.
        return bitmap.getPixel(grid.getWidth() / 3, 5) != 0;
    }

    @Test
    public void gridButtonSwitchesTheLinesOfThirds() {
        launch();
        // The button starts selected with no lines shown; deselecting it shows them.
        assertTrue(view(R.id.btnGrid).isSelected());
        assertFalse(gridShowsThirds());
        click(R.id.btnGrid);
        assertFalse(view(R.id.btnGrid).isSelected());
        assertTrue(gridShowsThirds());
    }

    @Test
    public void movingThePhoneFocusesASecondLater() throws Exception {
        launch();
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{0, 0, 9.8f}).build());
        // The x value jumps by 2 between two readings, which counts as moving the phone.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{2, 0, 9.8f}).build());
        idle();
        // No focus is requested right after the movement.
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());
        // Real time passes here before idling, and focus must have been requested by then.
        Thread.sleep(1700);
        idle();
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        // A failed focus result shows the focus_failed image.
        shadowOf(camera()).invokeAutoFocusCallback(false, camera());
        ImageView focus = view(R.id.imgFocus);
        assertEquals(View.VISIBLE, focus.getVisibility());
        assertEquals(R.drawable.focus_failed, drawableRes(focus));
    }

    @Test
    public void tapFocusesThereWhenAutoFocusIsOff() {
        launch();
        click(R.id.txtAutoFocus);
        assertFalse(view(R.id.txtAutoFocus).isSelected());
        // A tap at a quarter of the width and half the height maps into the camera's -1000..1000
        // area space as x = 0.25 × 2000 − 1000 = −500 and y = 0.
        float x = preview.getWidth() / 4f;
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, preview.getHeight() / 2f, 0));
        List<Camera.Area> areas = camera().getParameters().getFocusAreas();
        assertEquals(1, areas.size());
        // The expected area has zero width and height, only the tapped point.
        assertEquals(new Rect(-500, 0, -500, 0), areas.get(0).rect);
        // A tap switches the focus mode to auto.
        assertEquals("auto", camera().getParameters().getFocusMode());
        ImageView focus = view(R.id.imgFocus);
        assertEquals(View.VISIBLE, focus.getVisibility());
        assertEquals(R.drawable.focus, drawableRes(focus));
    }

    private TextView whiteBalanceRow(int position) {
        ListView list = (ListView) ((ViewGroup) view(R.id.dialogContainer)).getChildAt(0);
        // Builds a fresh row with no view to recycle, so its colour comes straight from the
        // adapter.
        return (TextView) list.getAdapter().getView(position, null, list);
    }

    @Test
    public void whiteBalanceMenuAppliesThePick() {
        launch();
        click(R.id.txtLightMode);
        ListView list = (ListView) ((ViewGroup) view(R.id.dialogContainer)).getChildAt(0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.cloudy_daylight), whiteBalanceRow(2).getText().toString());
        // The current mode, auto at index 0, is drawn in the active colour.
        assertEquals(0xFFFFD200, whiteBalanceRow(0).getCurrentTextColor());
        assertEquals(Color.WHITE, whiteBalanceRow(1).getCurrentTextColor());
        // Row 1 is daylight; picking it closes the list and sets the camera's white balance.
        list.performItemClick(null, 1, 1);
        assertEquals(0, ((ViewGroup) view(R.id.dialogContainer)).getChildCount());
        assertEquals("daylight", camera().getParameters().getWhiteBalance());
        assertEquals(Color.WHITE, ((TextView) view(R.id.txtLightMode)).getCurrentTextColor());
        click(R.id.txtLightMode);
        // Reopening marks the new current mode, index 1.
        assertEquals(0xFFFFD200, whiteBalanceRow(1).getCurrentTextColor());
        // Clicking the control while the list is open closes it.
        click(R.id.txtLightMode);
        assertEquals(0, ((ViewGroup) view(R.id.dialogContainer)).getChildCount());
    }

    @Test
    public void oneCameraWithoutWhiteBalanceHidesTheirControls() {
        // Leaves a single back camera, so there is nothing to switch to.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        launch();
        assertEquals(View.INVISIBLE, view(R.id.btnSwitchCamera).getVisibility());
        // The white balance control is removed from the layout (GONE); the switch button only
        // becomes invisible.
        assertEquals(View.GONE, view(R.id.txtLightMode).getVisibility());
    }

    @Test
    public void galleryListsTheFolderNewestFirst() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name));
        // mkdirs returning true also proves the folder did not exist before.
        assertTrue(dir.mkdirs());
        File photo = new File(dir, "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File video = new File(dir, "VID_2.mp4");
        assertTrue(video.createNewFile());
        // The video is given the newer timestamp, so it must come first in the gallery and be the
        // last path at launch.
        assertTrue(photo.setLastModified(1000000) && video.setLastModified(2000000));
        launch();
        assertEquals(video.getAbsolutePath(), MediaHelper.getInstance().getLastPath());
        click(R.id.imgGallery);
        // The gallery activity is built from the intent the click started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        GridView grid = Robolectric.buildActivity(FutureAwayGallery.class, next).setup().get().findViewById(R.id.gridGallery);
        assertEquals(video.getAbsolutePath(), grid.getAdapter().getItem(0));
        assertEquals(photo.getAbsolutePath(), grid.getAdapter().getItem(1));
        // Waits on index 1, the photo's cell, which holds a real JPEG to decode.
        waitUntil(() -> ((ImageView) grid.getChildAt(1)).getDrawable() != null);
    }

    @Test
    public void captureAndRecordAskForPermissions() {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(permissions);
        launch();
        click(R.id.btnCapture);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Capture asks with code 100 for both permissions and does not start focusing meanwhile.
        assertEquals(100, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());
        shadowOf(app).grantPermissions(permissions);
        activity.onRequestPermissionsResult(100, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Once the grant arrives, the capture continues within a second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());

        shadowOf(app).denyPermissions(permissions);
        click(R.id.layChangeCameraType);
        click(R.id.btnRecord);
        // Record asks with code 200 instead.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(200, permissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ViewGroup info = view(R.id.layInfo);
        // A denial shows the info panel with the record message.
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(app.getString(R.string.record_permission), text(R.id.txtInfo));
        // The panel's second child opens this app's details page in system settings and hides the
        // panel.
        info.getChildAt(1).performClick();
        assertEquals(View.GONE, info.getVisibility());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        info.setVisibility(View.VISIBLE);
        // The back press is expected to close the reshown panel.
        activity.onBackPressed();
        assertEquals(View.GONE, info.getVisibility());
    }

    @Test
    public void settingsComeBackInANewActivity() {
        // The front camera gets two white balance modes, so row 1 (daylight) exists after the
        // switch.
        parameters(1).set("whitebalance-values", "auto,daylight");
        launch();
        drag(R.id.zoomSlider, 150);
        click(R.id.btnGrid);
        click(R.id.txtAutoFocus);
        drag(R.id.lightSlider, 25);
        click(R.id.btnSwitchCamera);
        click(R.id.txtLightMode);
        ((ListView) ((ViewGroup) view(R.id.dialogContainer)).getChildAt(0)).performItemClick(null, 1, 1);
        controller.pause().stop().destroy();
        // The front camera's values are reset after destroy, so after relaunch only the app's
        // saved settings can bring back daylight and +1.
        Camera.Parameters front = parameters(1);
        front.setWhiteBalance("auto");
        front.setExposureCompensation(0);
        launch();
        // The relaunch reopens the front camera and restores the earlier zoom, light, grid and
        // autofocus settings.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals("daylight", camera().getParameters().getWhiteBalance());
        assertEquals(1, camera().getParameters().getExposureCompensation());
        assertEquals("2.5x", text(R.id.txtZoom));
        assertFalse(view(R.id.btnGrid).isSelected());
        assertFalse(view(R.id.txtAutoFocus).isSelected());
    }
}
