/*
 * Drives the camera screen under Robolectric against a faked device and checks what each gesture
 * leaves behind: the shared BewoCache entry, the next started activity, files in Pictures/Bewo,
 * toasts and dialogs. setUp registers the device before every test, start() grants the permissions
 * and builds a fresh activity, and the helpers press or hold the shutter and answer the gallery
 * request. BewoCache is a singleton that outlives any one activity, so setUp clears it first. Two
 * nested shadows replace the camera's picture taking and the recorder's start, and each applies
 * only in the test whose @Config names it.
 */
package com.welrirex.bewo_v3.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrirex.bewo_v3.Cache.BewoCache;
import com.welrirex.bewo_v3.DataTest.HardcodedPresets;
import com.welrirex.bewo_v3.InfiniteViewPager.InfinitePagerAdapter;
import com.welrirex.bewo_v3.InfiniteViewPager.InfiniteViewPager;
import com.welrirex.bewo_v3.MT.MTPreferencesManager;
import com.welrirex.bewo_v3.R;
import com.welrirex.bewo_v3.Views.CameraPreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * The four runtime permissions the screen asks for; missingPermissions expects a request of
     * exactly this many, and start() grants all of them before building the activity.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    private Application app;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        // Cleared before anything else, because the assertions read the singleton cache and a
        // value left by an earlier test could satisfy them without any capture.
        BewoCache.getInstance().resetCache();
        app = RuntimeEnvironment.getApplication();
        // The device: a back camera with flash, a front camera, an accelerometer, a video profile.
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Camera ids 0 and 1 double as facing values, so id 0 is the back camera
        // (CAMERA_FACING_BACK is 0) mounted at 90 degrees and id 1 the front camera
        // (CAMERA_FACING_FRONT is 1) at 270.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
            // Each camera gets a high-quality 1920x1080 MPEG-4/H.264 profile with AAC audio, so a
            // recorder can be set up for either camera.
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(10,
                    CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                    12000000, 30, 1920, 1080, MediaRecorder.AudioEncoder.AAC, 96000, 48000, 2));
        }
        // Kept in a field so the orientation test can address its sensor events to this
        // accelerometer.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE)).addSensor(accelerometer);
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // The app's copies are not in the media store (Robolectric's own fake store throws on no match).
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /**
     * Granting first lets the activity skip the permission request and open the camera during
     * setup; each call builds a new activity, which opensCameraScreen uses to start the screen
     * twice.
     */
    private CameraActivity start() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    @Test
    public void opensCameraScreen() {
        CameraActivity activity = start();

        ViewGroup layout = activity.findViewById(R.id.rl_activity);
        assertTrue(layout.getChildAt(0) instanceof CameraPreview);
        CameraPreview preview = (CameraPreview) layout.getChildAt(0);
        // The shadow surface holder never creates a surface by itself, so each registered
        // callback, CameraPreview among them, is told by hand; CameraPreview's surfaceCreated then
        // sets the display and starts the preview checked on the next line.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder()); // the system creates the preview's surface
        }
        assertTrue(shadowOf(preview.getCurrentCamera()).isPreviewing());
        InfiniteViewPager pager = activity.findViewById(R.id.infinitePager);
        assertEquals(HardcodedPresets.getInstance().getPresetsSize(), ((InfinitePagerAdapter) pager.getAdapter()).getRealCount());
        assertEquals(0, pager.getCurrentItem());
        // The flag is set after one start; the repeated start below must add no second
        // InterstitialAd log entry.
        assertTrue(MTPreferencesManager.getAdShowed(app));

        start();
        assertEquals("the interstitial is shown once only", 1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void tapShutter_takesPhotoAndOpensEditor() {
        CameraActivity activity = start();

        // JpegCamera calls the picture callback inside this click, so the cache is read straight
        // away without idling the looper.
        activity.findViewById(R.id.ivTakePhoto).performClick();

        BewoCache cache = BewoCache.getInstance();
        Bitmap photo = BitmapFactory.decodeFile(cache.getAbsolutePath());
        assertEquals(60, photo.getWidth());
        assertEquals(40, photo.getHeight());
        // JPEG is lossy, so the centre pixel (30, 20) of the 60 x 40 frame is checked by ranges,
        // green above 200 and red below 60, instead of for exact Color.GREEN.
        assertTrue(Color.green(photo.getPixel(30, 20)) > 200 && Color.red(photo.getPixel(30, 20)) < 60);
        assertEquals(BewoCache.PHOTO_FILE, cache.getFiletype());
        assertTrue(cache.isImageFile());
        assertEquals(BewoEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void holdShutter_keepsVideoOnlyAfterThreeSeconds() throws Exception {
        CameraActivity activity = start();

        // Releasing at "00:02" must throw the clip away and stay on the screen; a hold that
        // reaches "00:03" keeps the file, stores it as the cache's video and opens the editor.
        File early = hold(activity, "00:02");
        assertFalse("released too early: discarded", early.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        File kept = hold(activity, "00:03");
        assertTrue(kept.exists());
        assertEquals(kept.getAbsolutePath(), BewoCache.getInstance().getAbsolutePath());
        assertTrue(BewoCache.getInstance().isVideoFile());
        assertEquals(BewoEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void frontCameraRecordsUpsideDown_pauseMidRecordingDropsTheClip() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        activity.findViewById(R.id.toolbar_left_icon).performClick();
        // Set after the switch to camera 1; whenever CameraPreview computes its display
        // orientation for this front camera at ROTATION_180, the mirrored formula gives (360 -
        // (270 + 180) % 360) % 360 = 270.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_180);

        pressShutter(activity);
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "mMediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        File clip = ReflectionHelpers.getField(activity, "mOutputFile");
        // Creating the clip on disk means the later assertFalse(clip.exists()) can only pass if
        // the pause really deletes it.
        new FileOutputStream(clip).close(); // the device's recorder has begun the clip

        // Pausing mid-recording is expected to release the recorder, delete the unfinished clip
        // and reset the label, and the resume to put a new CameraPreview back without opening the
        // editor.
        controller.pause();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertFalse(clip.exists());
        assertEquals("HOLD FOR VIDEO", ((TextView) activity.findViewById(R.id.tvHoldVideo)).getText().toString());
        controller.resume();
        assertTrue(((ViewGroup) activity.findViewById(R.id.rl_activity)).getChildAt(0) instanceof CameraPreview);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void recorderThatCannotStart_resetsTheShutter() {
        CameraActivity activity = start();

        // BusyMicrophone makes start() throw IllegalStateException; the activity is expected to
        // drop its recorder, clear the shutter's tint, reset the label and stay open.
        pressShutter(activity);
        assertNull(ReflectionHelpers.getField(activity, "mMediaRecorder"));
        assertNull(((ImageView) activity.findViewById(R.id.ivTakePhoto)).getColorFilter());
        assertEquals("HOLD FOR VIDEO", ((TextView) activity.findViewById(R.id.tvHoldVideo)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void switchCameraAndToggleFlash() {
        CameraActivity activity = start();
        ViewGroup layout = activity.findViewById(R.id.rl_activity);
        ImageView flash = activity.findViewById(R.id.toolbar_right_icon);

        // Nothing is recording, so flashCameraParams picks FLASH_MODE_ON rather than TORCH; each
        // click flips both the camera's mode and the icon.
        flash.performClick();
        Camera back = ((CameraPreview) layout.getChildAt(0)).getCurrentCamera();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, back.getParameters().getFlashMode());
        assertEquals(R.drawable.camera_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getParameters().getFlashMode());
        assertEquals(R.drawable.camera_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());

        // Switching replaces the preview and opens camera 1; the flash button hides for the front
        // camera, and a photo taken then records camera type 1 in the cache.
        activity.findViewById(R.id.toolbar_left_icon).performClick();
        assertTrue(layout.getChildAt(0) instanceof CameraPreview);
        assertNotSame(back, ((CameraPreview) layout.getChildAt(0)).getCurrentCamera());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.INVISIBLE, flash.getVisibility());
        activity.findViewById(R.id.ivTakePhoto).performClick();
        assertEquals(1, BewoCache.getInstance().getCameraType());
    }

    @Test
    public void galleryPick_imageOpensEditor_longVideoWarnsAndDeletes_brokenImageAndUntimedVideoRefused() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        CameraActivity activity = pick(new ByteArrayInputStream(jpeg.toByteArray()), "photo.jpg");
        assertEquals(BewoCache.GALLERY_PHOTO, BewoCache.getInstance().getFiletype());
        assertTrue(new File(BewoCache.getInstance().getAbsolutePath()).exists());
        assertEquals(BewoEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A one-slot array lets the anonymous stream below hand back the copy it finds.
        final File[] copy = new File[1];
        InputStream clip = new ByteArrayInputStream(new byte[64]) {
            // Registering the duration in close() ties it to the copy's real path, found by
            // CameraHelper's VID_ prefix, which exists only after the activity has written it;
            // 15000 ms, that is 15 s, is expected to trigger the warning.
            @Override
            public void close() {
                // the device's media framework reads the duration of the copy just written
                for (File f : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Bewo").listFiles()) {
                    if (f.getName().startsWith("VID_")) copy[0] = f;
                }
                ShadowMediaMetadataRetriever.addMetadata(copy[0].getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
            }
        };
        activity = pick(clip, "clip.mp4");
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(copy[0].exists());
        ((AlertDialog) warning).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so any work the positive button posted has run before the copy is checked for
        // deletion.
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(warning.isShowing());
        assertFalse(copy[0].exists());

        // Bytes that do not decode as an image must end in the "Error loading image" toast and no
        // editor.
        activity = pick(new ByteArrayInputStream("not an image".getBytes()), "broken.jpg");
        assertEquals("Error loading image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // No duration metadata is registered for this copy, so the video is expected to be refused
        // with a toast.
        activity = pick(new ByteArrayInputStream(new byte[64]), "untimed.mp4");
        assertEquals("Error loading video", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void presetChosenInPager_isUsedForCapture() {
        CameraActivity activity = start();

        ((InfiniteViewPager) activity.findViewById(R.id.infinitePager)).setCurrentItem(5);
        // The preset at pager position 5 must be the one stored at capture, compared with
        // HardcodedPresets index 5.
        activity.findViewById(R.id.ivTakePhoto).performClick();

        assertNotNull(BewoCache.getInstance().getSelectedPreset());
        assertEquals(HardcodedPresets.getInstance().getPresetForIndex(5), BewoCache.getInstance().getSelectedPreset());
    }

    @Test
    public void orientationFollowsAccelerometer_tiltKeepsLastValue() {
        // Each case sends (x, y) readings to a fresh activity before a photo: mostly +y maps to
        // ROTATE_90, -y to ROTATE_270, +x to NORMAL and -x to ROTATE_180; the last case follows +y
        // with an even (6, 6) tilt and expects ROTATE_90 to remain.
        float[][][] gravity = {{{1, 9.7f}}, {{0, -9.7f}}, {{9.7f, 1}}, {{-9.7f, 0}}, {{1, 9.7f}, {6, 6}}};
        int[] expected = {ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_270,
                ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_ROTATE_90};
        for (int i = 0; i < gravity.length; i++) {
            CameraActivity activity = start();
            SensorManager sensors = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
            for (float[] xy : gravity[i]) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accelerometer).setValues(new float[]{xy[0], xy[1], 0}).build());
            }
            activity.findViewById(R.id.ivTakePhoto).performClick();
            assertEquals("case " + i, expected[i], BewoCache.getInstance().getOrientation());
        }
    }

    @Test
    public void missingPermissions_noPreviewUntilGranted_denialFinishes() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        ViewGroup layout = activity.findViewById(R.id.rl_activity);

        // Built without grants, the activity is expected to request all four permissions, show no
        // preview and ignore the shutter, leaving the cache path null.
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertFalse(layout.getChildAt(0) instanceof CameraPreview);
        activity.findViewById(R.id.ivTakePhoto).performClick();
        assertNull(BewoCache.getInstance().getAbsolutePath());

        CameraActivity denied = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // One denial out of the four answers is enough for the screen to finish.
        denied.onRequestPermissionsResult(shadowOf(denied).getLastRequestedPermission().requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(denied.isFinishing());

        // the permission dialog pauses the screen; once granted, the preview starts on resume
        shadowOf(app).grantPermissions(PERMISSIONS);
        controller.pause().resume();
        assertTrue(layout.getChildAt(0) instanceof CameraPreview);
        assertFalse(activity.isFinishing());
    }

    /**
     * Presses the shutter, lets the long press start recording, waits (in real time: the app's
     * Timer) until the label shows {@code label}, and releases. Returns the recording's file.
     */
    private File hold(CameraActivity activity, String label) throws IOException, InterruptedException {
        View shutter = activity.findViewById(R.id.ivTakePhoto);
        TextView tvHold = activity.findViewById(R.id.tvHoldVideo);
        // Recording starts from the long press; the clip file the activity chose is then given 64
        // bytes, so the kept case has a real file to keep.
        long down = pressShutter(activity);
        // the device's recorder writes the clip
        File clip = ReflectionHelpers.getField(activity, "mOutputFile");
        FileOutputStream out = new FileOutputStream(clip);
        out.write(new byte[64]);
        out.close();
        // one tick at a time, so no label is skipped even if the test thread stalls
        for (int i = 0; i < 500 && !label.equals(tvHold.getText().toString()); i++) {
            if (shadowOf(activity.getMainLooper()).isIdle()) Thread.sleep(20);
            else shadowOf(activity.getMainLooper()).runOneTask();
        }
        assertEquals(label, tvHold.getText().toString());
        // ACTION_UP reuses the down time so it ends the same gesture; idling afterwards lets the
        // release be handled before the caller inspects the file.
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(activity.getMainLooper()).idle();
        return clip;
    }

    /** Puts a finger on the shutter and holds it long enough for the long press; returns its down time. */
    private static long pressShutter(CameraActivity activity) {
        // Advancing the looper by one second passes the platform's long-press timeout, so the
        // shutter's long press fires and recording begins.
        long down = SystemClock.uptimeMillis();
        activity.findViewById(R.id.ivTakePhoto).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return down;
    }

    /** Opens the gallery from the camera screen and answers with content://gallery/{@code name}. */
    private CameraActivity pick(InputStream content, String name) {
        CameraActivity activity = start();
        activity.findViewById(R.id.ivGallery).performClick();
        // The gallery click must start an ACTION_GET_CONTENT request; receiveResult answers that
        // same intent with RESULT_OK and the registered URI.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());

        Uri uri = Uri.parse("content://gallery/" + name);
        // Registered so that opening this URI through the content resolver yields the given
        // stream.
        shadowOf(app.getContentResolver()).registerInputStream(uri, content);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        return activity;
    }

    /** The device's camera: it hands the picture callback a real JPEG, 60 x 40 and green. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The real Camera is handed to the callback, as the device passes the camera that took the
         * picture.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Runs synchronously: the jpeg callback fires before takePicture returns, and the
            // shutter and raw callbacks are ignored.
            Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.GREEN);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    /** The device's microphone is busy: the recorder refuses to start. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            throw new IllegalStateException();
        }
    }

    /** The device's gallery (content types by file name) and its media store (empty). */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * A name ending in .mp4 is reported as video/mp4 and any other name as image/jpeg, which
         * is what sends each pick down the video or image path.
         */
        @Override public String getType(Uri uri) { return uri.getPath().endsWith(".mp4") ? "video/mp4" : "image/jpeg"; }
        /**
         * No query gets a cursor, so lookups under either registered authority find nothing.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }
}
