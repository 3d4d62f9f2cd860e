/*
 * Runs the camera screen: it shows a live camera preview, takes a photo on tap and records a video
 * while the shutter is held, and can import an image or video from another app instead. Each path
 * ends in onPathReady, which stores the media path, the camera id, the device orientation and the
 * preset under the pager in BewoCache, opens BewoEditActivity and finishes this activity. Video
 * relies on several fields shared by a long-click listener, a touch listener, a one-second Timer,
 * resetVideoButton and stopRecording: isTakePicturePressed, isRecording, count and mMediaRecorder.
 * The preview is created in onResume once every permission is granted, and removed in onPause.
 */
package com.welrirex.bewo_v3.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.welrirex.bewo_v3.Adapters.PresetPagerAdapter;
import com.welrirex.bewo_v3.BewoApplication;
import com.welrirex.bewo_v3.Cache.BewoCache;
import com.welrirex.bewo_v3.DataTest.HardcodedPresets;
import com.welrirex.bewo_v3.InfiniteViewPager.InfinitePagerAdapter;
import com.welrirex.bewo_v3.InfiniteViewPager.InfiniteViewPager;
import com.welrirex.bewo_v3.Interfaces.PictureTakenInterface;
import com.welrirex.bewo_v3.MT.MTPreferencesManager;
import com.welrirex.bewo_v3.MT.MTTextView;
import com.welrirex.bewo_v3.R;
import com.welrirex.bewo_v3.Views.CameraHelper;
import com.welrirex.bewo_v3.Views.CameraPreview;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraActivity extends AppCompatActivity implements PictureTakenInterface, SensorEventListener {
    /**
     * Request code for the gallery pick; onActivityResult only handles results that carry it.
     */
    private final static int CONTENT_REQUEST = 2828;
    /**
     * Request code for the permission dialog, matched in onRequestPermissionsResult.
     */
    private final static int MY_PERMISSIONS_REQUEST_CAMERA = 1504;
    /**
     * Imported videos whose whole-second length is this value or more are refused with a warning
     * dialog instead of being edited.
     */
    private final static long MAX_SECONDS_GALLERY = 15;
    /**
     * Number of timer ticks a held recording may run; the tick after count reaches this value
     * stops and keeps the clip.
     */
    private final static int MAX_SECONDS = 10;
    /**
     * A hold must reach more than this many ticks for resetVideoButton to keep the clip; otherwise
     * it is deleted.
     */
    private final static int MIN_SECONDS = 3;
    private MediaRecorder mMediaRecorder;
    private File mOutputFile;
    /**
     * Either 0 or 1; switchCam flips it, and 1 is treated as the front camera when the recording
     * rotation is set.
     */
    private int cameraId = 0;
    private boolean isFlashOn = false;
    private RelativeLayout rlPreview;
    private ImageView switchCam, flashCam;
    private CameraPreview mPreview;
    private SensorManager sensorManager = null;
    /**
     * ExifInterface orientation constant set by onSensorChanged and handed to BewoCache with the
     * media path.
     */
    private int currentOrientation;
    /**
     * Bounds of the shutter button in its parent's coordinates, captured on ACTION_DOWN; a move
     * outside them ends the hold.
     */
    private Rect rect;
    /**
     * Set true by a long press. resetVideoButton then overwrites it with the keep-or-discard
     * decision that stopRecording reads.
     */
    private boolean isTakePicturePressed = false;
    /**
     * Milliseconds before the first timer tick and between ticks, so count advances about once per
     * second while recording.
     */
    private int delay = 1000;
    private int period = 1000;
    private Timer timer;
    /**
     * Ticks counted since recording began; drives the on-screen counter and the MIN_SECONDS and
     * MAX_SECONDS checks.
     */
    private int count = 0;
    private boolean isRecording = false;
    private ImageView ivTakePhoto, ivGallery;
    private MTTextView tvHoldVideo;
    private String TAG = "CamAct";
    private Toolbar toolbar;
    private InterstitialAd mInterstitialAd;
    private AdListener adListener;
    private InfiniteViewPager pager;


    /**
     * Wires the views, the ad, the preset pager, the toolbar camera and flash buttons, the shutter
     * and gallery buttons, and the accelerometer. The camera preview is not started here; onResume
     * does that once permissions are granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        System.gc();

        this.rlPreview = (RelativeLayout) findViewById(R.id.rl_activity);
        this.ivTakePhoto = (ImageView) findViewById(R.id.ivTakePhoto);
        this.ivGallery = (ImageView) findViewById(R.id.ivGallery);
        this.tvHoldVideo = (MTTextView) findViewById(R.id.tvHoldVideo);
        BewoCache.getInstance().setBackgroundDefaultColor();

        // The interstitial starts loading now, but its listener is attached only in onResume and
        // detached in onPause, so a load that completes while the activity is paused does not show
        // the ad then.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        requestNewInterstitial();
        this.adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        };

        setupPager();

        ((BewoApplication) getApplication()).trackScreen("Camera Activity");


        this.toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //Switch Cam
        switchCam = (ImageView) toolbar.findViewById(R.id.toolbar_left_icon);
        //Flash Cam
        flashCam = (ImageView) toolbar.findViewById(R.id.toolbar_right_icon);


        //if there are front and back cam, the buttons will appear
        if (hasBothCams()) {
            // The switch button appears only when the device reports both a front and a back
            // camera.
            switchCam.setVisibility(View.VISIBLE);
            switchCam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchCam();
                }
            });
        } else {
            switchCam.setVisibility(View.INVISIBLE);
        }

        //configure flash light button onClick event
        if (hasFlash()) {
            flashCam.setVisibility(View.VISIBLE);
            flashCam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a live preview there is no camera to apply flash to, so the tap is
                    // ignored and the icon keeps its state.
                    if (mPreview != null) {
                        if (isFlashOn) {
                            isFlashOn = false;
                            flashCam.setImageResource(R.drawable.camera_flash_off);
                        } else {
                            isFlashOn = true;
                            flashCam.setImageResource(R.drawable.camera_flash_on);
                        }

                        // Passes whether a clip is being recorded along with the new flash state,
                        // so the preview can apply the setting during recording too.
                        mPreview.flashCameraParams(isFlashOn, isRecording);
                    }
                }
            });
        } else {
            flashCam.setVisibility(View.INVISIBLE);
        }

        /***********asking for permissions****************/
        String[] notGranted = getNotGrantedPermissions();
        // Asks only for the permissions still missing. A denial is handled in
        // onRequestPermissionsResult by finishing the activity.
        if (notGranted.length > 0) {
            ActivityCompat.requestPermissions(CameraActivity.this, notGranted, MY_PERMISSIONS_REQUEST_CAMERA);
        }

        this.ivTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPreview != null) {
                    // Both buttons are disabled so a second tap or a gallery pick cannot start
                    // while the capture is in flight; the result comes back through onPathReady,
                    // which finishes the activity.
                    ivTakePhoto.setEnabled(false);
                    ivGallery.setEnabled(false);
                    // Take the picture
                    mPreview.takePicture();
                }
            }
        });

        this.ivGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The generic type is narrowed to images and videos by EXTRA_MIME_TYPES, and
                // EXTRA_LOCAL_ONLY asks for content already on the device.
                Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getContentIntent.setType("*/*");
                getContentIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

                String[] mimetypes = {"image/*", "video/*"};
                getContentIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);

                startActivityForResult(getContentIntent, CONTENT_REQUEST);
            }
        });

        // Set the long click listener for taking videos
        isTakePicturePressed = false;
        // The two listeners work together: touch down starts the tick timer, a long press starts
        // recording, and lifting the finger or sliding off the button calls resetVideoButton.
        this.ivTakePhoto.setOnLongClickListener(takeVideoClickListener);

        this.ivTakePhoto.setOnTouchListener(takeVideoTouchListener);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Registered here and unregistered only in onDestroy, so orientation keeps updating while
        // the activity is paused.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Calls resetVideoButton first, so a hold in progress ends before the ad covers the screen.
     * The ad is shown at most once, tracked by the stored ad-showed flag.
     */
    private void showInterstitial() {
        resetVideoButton();
        if (!MTPreferencesManager.getAdShowed(getBaseContext()) && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            MTPreferencesManager.setAdShowed(getBaseContext(), true);
        }
    }

    /**
     * Copies the picked content into a new local file, then checks it. Videos are measured and
     * accepted only if shorter than MAX_SECONDS_GALLERY; images are accepted only if their header
     * decodes to a positive size. A cancelled pick (result not OK) does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CONTENT_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        Toast.makeText(this, "Error loading image, try again later", Toast.LENGTH_LONG).show();
                        return;
                    }

                    InputStream inputStream;
                    int type;
                    File mFileTemp;
                    try {

                        // A null MIME type falls to the image branch for the file name, but is
                        // later rejected as "Bad resource" because it does not contain "image"
                        // either.
                        String mimetype = getContentResolver().getType(data.getData());
                        if (mimetype != null && mimetype.contains("video")) {
                            type = CameraHelper.MEDIA_TYPE_VIDEO;
                        } else {
                            type = CameraHelper.MEDIA_TYPE_IMAGE;
                        }

                        // The content is copied rather than read in place, so the path handed to
                        // the editor is a plain file path whatever URI the picker returned.
                        mFileTemp = CameraHelper.getOutputMediaFile(type);

                        inputStream = getContentResolver().openInputStream(data.getData());
                        FileOutputStream fos = new FileOutputStream(mFileTemp);
                        try {
                            copyStream(inputStream, fos);
                            fos.flush();
                        } finally {
                            fos.close();
                            inputStream.close();
                        }

                        String selectedImagePath = mFileTemp.getAbsolutePath();
                        if (mimetype != null && mimetype.contains("video")) {
                            if (selectedImagePath != null) {
                                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                                metaRetriever.setDataSource(selectedImagePath);
                                String stringDuration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                metaRetriever.release();
                                // The duration is in milliseconds and is truncated to whole
                                // seconds: 14999 ms gives 14 and is accepted, while 15000 ms gives
                                // 15 and is refused.
                                long intSeconds = ((Long.valueOf(stringDuration) / 1000));
                                if (intSeconds >= MAX_SECONDS_GALLERY) {
                                    showWarning(selectedImagePath);
                                } else
                                    onPathReady(selectedImagePath, "gallery_video");

                            } else {
                                Crashlytics.log("Bad Video resource");
                                Toast.makeText(this, "Error loading video", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            if (mimetype != null && mimetype.contains("image")) {
                                BitmapFactory.Options o = new BitmapFactory.Options();
                                o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                // inJustDecodeBounds reads only the header, so a valid image is
                                // detected without decoding its pixels into memory.
                                o.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(selectedImagePath, o);
                                // A file that is not a decodable image leaves outWidth and
                                // outHeight at or below zero.
                                if (o.outWidth > 0 && o.outHeight > 0)
                                    onPathReady(selectedImagePath, "gallery_photo");
                                else {
                                    Crashlytics.log("Bad Image resource");
                                    Toast.makeText(this, "Error loading image", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Crashlytics.log("Bad resource");
                                Toast.makeText(this, "Error loading resource", Toast.LENGTH_LONG).show();
                            }
                        }


                    } catch (FileNotFoundException e) {
                        Crashlytics.logException(e);
                        Toast.makeText(this, "Error loading resource", Toast.LENGTH_LONG).show();

                    } catch (IOException e) {
                        Crashlytics.logException(e);
                        Toast.makeText(this, "Error loading resource", Toast.LENGTH_LONG).show();
                    } catch (NumberFormatException e) {
                        // a video without a duration
                        Crashlytics.logException(e);
                        Toast.makeText(this, "Error loading video", Toast.LENGTH_LONG).show();
                    }

                }
                break;

        }
    }

    /**
     * Shown for imported videos that are too long. Pressing ACCEPT deletes the local copy made in
     * onActivityResult and closes the dialog, leaving the user on the camera screen.
     */
    private void showWarning(final String selectedImagePath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bewo");
        builder
                .setMessage("This video is a bit long." + "\n" + " \n" +
                        "You can only edit 15 seconds videos." + " \n")
                .setPositiveButton("ACCEPT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CameraActivity.this.deleteTempFilesIfNecessary(new File[]{new File(selectedImagePath)});
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Null entries are skipped. For each file, the media database row is removed first and then
     * the file itself.
     */
    public void deleteTempFilesIfNecessary(File[] delete) {
        for (File file : delete)
            if (file != null) {
                ContentResolver r = getContentResolver();
                deleteFileFromMediaStore(r, file);
                file.delete();
            }

    }

    /**
     * Deletes the MediaStore row whose DATA column equals the file's canonical path. If no row
     * matched and the absolute path differs, for example through a symbolic link, the delete is
     * retried with the absolute path.
     */
    private void deleteFileFromMediaStore(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Copies until read returns -1, writing only the bytesRead bytes filled on each pass. The
     * caller closes both streams.
     */
    private void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Returns the DATA column of the first row for a content URI, or the URI's own path when the
     * query gives no cursor. Returns null for a null URI.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String result = null;
        if (contentUri != null) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                result = cursor.getString(column_index);
            } else {
                result = contentUri.getPath();
            }
        }
        return result;
    }

    private void setupPager() {
        this.pager = (InfiniteViewPager) findViewById(R.id.infinitePager);
        PresetPagerAdapter adapter = new PresetPagerAdapter(getSupportFragmentManager());
        // The preset adapter is wrapped in InfinitePagerAdapter. getCurrentItem on this pager is
        // what onPathReady turns into a preset through HardcodedPresets.
        PagerAdapter wrapperAdapter = new InfinitePagerAdapter(adapter);
        pager.setAdapter(wrapperAdapter);
    }

    //switch between front and back cams
    private void switchCam() {
        // Toggles between camera 0 and 1. The flash button is shown and reset to off only for
        // camera 0, and only when the device has a flash.
        cameraId = (cameraId == 0) ? 1 : 0;

        if (cameraId == 0) {
            if (hasFlash()) {
                flashCam.setVisibility(View.VISIBLE);
                isFlashOn = false;
                flashCam.setImageResource(R.drawable.camera_flash_off);
            }
        } else {
            // isFlashOn is left as it was, so switching back to a camera with the flag still set
            // passes it to the next preview in startPreview.
            flashCam.setVisibility(View.INVISIBLE);
        }
        removePreview();
        startPreview(cameraId);
    }

    private boolean hasFlash() {
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    private boolean hasBothCams() {
        PackageManager pm = getPackageManager();
        boolean has_front = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        boolean has_back = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        return has_front && has_back;
    }

    /**
     * Reattaches what onPause and stopRecording detached: the ad listener and the shutter's video
     * listeners. The preview starts only when getNotGrantedPermissions comes back empty.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mInterstitialAd.setAdListener(adListener);
        if (mInterstitialAd.isLoaded()) {
            showInterstitial();
        }
        // stopRecording sets both listeners to null after a saved clip, so they are restored here.
        if (ivTakePhoto != null && takeVideoClickListener != null && takeVideoTouchListener != null) {
            this.ivTakePhoto.setOnLongClickListener(takeVideoClickListener);
            this.ivTakePhoto.setOnTouchListener(takeVideoTouchListener);
        }

        String[] notgranted = getNotGrantedPermissions();
        if (notgranted.length == 0)
            startPreview(cameraId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detached so an ad that finishes loading while the activity is paused does not call
        // showInterstitial.
        mInterstitialAd.setAdListener(null);
        // A long press under way ends here, its clip dropped, before the camera is released.
        count = 0;
        resetVideoButton();
        removePreview();
    }


    /**
     * Replaces any current preview with a new one for the given camera id. It is added at child
     * index 0 of rlPreview, so the other children in that layout are drawn over it.
     */
    public void startPreview(int cameraid) {
        // Remove any existing preview
        removePreview();

        // Create our Preview view and set it as the content of our activity.
        mPreview = new CameraPreview(this, cameraid, CameraPreview.LayoutMode.FitToParent);
        // Registers this activity as the PictureTakenInterface, which is how a taken photo reaches
        // onPathReady.
        mPreview.setPathCallback(this);

        // Add the preview to the  layout
        RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.rlPreview.addView(mPreview, 0, previewLayoutParams);
        // Recording is always passed as false because a new preview never starts in the middle of
        // a clip.
        mPreview.flashCameraParams(isFlashOn, false);
    }

    /**
     * Releases the preview's recorder and stops it before detaching the view. Clearing mPreview is
     * what the null checks elsewhere rely on to know that no camera is live.
     */
    public void removePreview() {
        if (mPreview != null) {
            mPreview.releaseMediaRecorder();
            mPreview.stop();
            this.rlPreview.removeView(mPreview);
            mPreview = null;
        }
    }

    /**
     * Shared end point for every capture and import path: the type string tells the editor where
     * the media came from ("gallery_photo", "gallery_video" or "video" from this file). The preset
     * is the one under the pager at that moment.
     */
    @Override
    public void onPathReady(final String absolutePath, String type) {
        // Open the edit activity with the media path stored in the cache
        BewoCache.getInstance().setPhotoTakenParams(absolutePath, cameraId, type, this.currentOrientation,
                HardcodedPresets.getInstance().getPresetForIndex(this.pager.getCurrentItem()));
        ((BewoApplication) getApplication()).trackEvent("ui_action", "camera_click", "Camera " + type);
        // The camera is released before the editor starts, and finish() then removes this screen
        // from the back stack.
        removePreview();

        final Intent intent = new Intent(this, BewoEditActivity.class);
        startActivity(intent);
        finish();
    }


    /*********SENSOR EVENT******************/
    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (this) {
            // The accelerometer's x and y tell how the device is held. If |x| < 4, the phone is
            // upright or upside down: y > 0 gives ROTATE_90 and y < 0 gives ROTATE_270. Otherwise,
            // if |y| < 4, it is on its side: x > 0 gives NORMAL and x < 0 gives ROTATE_180.
            // Example: x = 0.5, y = 9.8 gives ROTATE_90. When both magnitudes are 4 or more, or
            // the deciding axis is exactly 0, the last value is kept.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                if (event.values[0] < 4 && event.values[0] > -4) {
                    if (event.values[1] > 0 && currentOrientation != ExifInterface.ORIENTATION_ROTATE_90) {
                        currentOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                    } else if (event.values[1] < 0 && currentOrientation != ExifInterface.ORIENTATION_ROTATE_270) {
                        currentOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                    }
                } else if (event.values[1] < 4 && event.values[1] > -4) {
                    if (event.values[0] > 0 && currentOrientation != ExifInterface.ORIENTATION_NORMAL) {
                        currentOrientation = ExifInterface.ORIENTATION_NORMAL;
                    } else if (event.values[0] < 0 && currentOrientation != ExifInterface.ORIENTATION_ROTATE_180) {
                        currentOrientation = ExifInterface.ORIENTATION_ROTATE_180;
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /*****************************************************************************/
    /*                                  VIDEO                                    */
    /*****************************************************************************/
    private View.OnLongClickListener takeVideoClickListener = new View.OnLongClickListener() {
        // Marks the hold, tints the shutter red and starts a clip if none is running. Returning
        // true consumes the long press, so the ordinary click that would take a photo does not
        // fire.
        @Override
        public boolean onLongClick(View pView) {
            isTakePicturePressed = true;
            ivTakePhoto.setColorFilter(Color.parseColor("#cd0000"), PorterDuff.Mode.SRC_IN);

            if (!isRecording) {
                // initialize video camera
                if (prepareVideoRecorder()) {
                    // Camera is available and unlocked, MediaRecorder is prepared,
                    // now you can start recording
                    try {
                        mMediaRecorder.start();
                        // The switch button is hidden while recording; stopRecording shows it
                        // again.
                        switchCam.setVisibility(View.INVISIBLE);
                        isRecording = true;
                    } catch (RuntimeException ex) {
                        // If start fails, the UI is put back and the recorder is released, and the
                        // exception text is shown to the user.
                        ivTakePhoto.setColorFilter(null);
                        tvHoldVideo.setText("HOLD FOR VIDEO");
                        isRecording = false;
                        releaseMediaRecorder();
                        Toast.makeText(CameraActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
                    }


                } else {
                    // video camera is not available
                    releaseMediaRecorder();
                    // When the recorder cannot be prepared, the activity is closed rather than
                    // left with a half-configured camera.
                    finish();
                    isRecording = false;
                }
            }
            return true;
        }

    };

    /**
     * Handles the stages of a hold. DOWN records the button bounds and starts a fresh tick timer;
     * UP ends the hold; MOVE ends it once the finger leaves the bounds. Returning false lets the
     * view keep processing the events, which is how the long press is detected.
     */
    private View.OnTouchListener takeVideoTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View pView, MotionEvent pEvent) {
            pView.onTouchEvent(pEvent);
            if (pEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Bounds are in parent coordinates; on MOVE the touch point is converted the same
                // way by adding getLeft and getTop to the event's view-relative x and y.
                rect = new Rect(pView.getLeft(), pView.getTop(), pView.getRight(), pView.getBottom());
                // Any earlier timer is cancelled so two timers never advance count at once.
                if (timer != null)
                    timer.cancel();
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                // Ticks only count while a long press is active and recording has
                                // started. The tick that sees count 0 shows 00:00, and the one
                                // that sees 10 shows 00:10. The next tick, with count 11, stops
                                // the clip and keeps it, because isTakePicturePressed is still
                                // true.
                                if (isTakePicturePressed && isRecording) {
                                    if (count < MAX_SECONDS)
                                        tvHoldVideo.setText(count < 10 ? "00:0" + count : "00:" + count);
                                    else if (count == MAX_SECONDS) {
                                        tvHoldVideo.setText("00:" + count);
                                    } else {
                                        ivTakePhoto.setColorFilter(null);
                                        tvHoldVideo.setText("HOLD FOR VIDEO");
                                        timer.cancel();
                                        count = 0;
                                        stopRecording();
                                        isRecording = false;
                                    }
                                    // This also runs after the stop branch reset count to 0,
                                    // leaving count at 1. That branch has already called
                                    // stopRecording, which hands off to onPathReady.
                                    count++;
                                }

                            }
                        });
                    }
                }, delay, period);
            } else if (pEvent.getAction() == MotionEvent.ACTION_UP) {
                // Lifting the finger ends any hold; resetVideoButton does nothing if no long press
                // happened.
                resetVideoButton();
            } else if (pEvent.getAction() == MotionEvent.ACTION_MOVE) {
                if (!rect.contains(pView.getLeft() + (int) pEvent.getX(), pView.getTop() + (int) pEvent.getY())) {
                    resetVideoButton();
                }
            }
            return false;
        }
    };

    /**
     * Two paths. When isTakePicturePressed is false (too short or reset), the clip is stopped, its
     * file is deleted and the camera is relocked. When it is true, the clip is stopped, the
     * preview is removed, and the file path goes to onPathReady as "video" (or, if that stop failed
     * and the clip was deleted, the preview starts again). MediaRecorder.stop
     * throws RuntimeException when no valid data was recorded, which is why both stop calls are
     * guarded.
     */
    private void stopRecording() {
        // Recording is over on both paths, so the switch button returns and the flash is reapplied
        // as for a preview that is not recording.
        switchCam.setVisibility(View.VISIBLE);
        if (mPreview != null)
            mPreview.flashCameraParams(isFlashOn, false);
        // stopRecording needs mMediaRecorder and mOutputFile from prepareVideoRecorder. On this
        // discard path, stop, delete and unlock run only when both the recorder and the preview
        // exist.
        if (!isTakePicturePressed) {
            // stop recording and release camera
            if (mMediaRecorder != null) {
                if (mPreview != null) {
                    try {
                        mMediaRecorder.stop();
                    } catch (RuntimeException ex) {
                    } // start() may not have been called yet
                    mOutputFile.delete();
                    releaseMediaRecorder();
                    mPreview.getCurrentCamera().lock(); // --lock the camera for later use
                }
            }
            isRecording = false;
        } else {
            try {
                // A clip cut off too early makes stop throw. Its file is then deleted, which the
                // exists check below uses to decide between editing and restarting the preview.
                mMediaRecorder.stop();  // stop the recording
            } catch (RuntimeException ex) {
                Log.d(TAG, "RuntimeException: stop() is called immediately after start()");
                mOutputFile.delete();
            }

            if (mPreview != null) {
                releaseMediaRecorder(); // release the MediaRecorder object
                mPreview.getCurrentCamera().lock();         // lock camera for later use
            }
            isRecording = false;
            // The preview goes first so the camera is released whether the clip continues to the
            // editor or the preview is rebuilt.
            removePreview();
            // A clip whose stop failed was deleted above, so the camera starts again instead.
            if (!mOutputFile.exists()) {
                startPreview(cameraId);
                return;
            }

            // Open the edit activity with the recorded video
            BewoCache.getInstance().setCameraId(cameraId);
            onPathReady(mOutputFile.getAbsolutePath(), "video");

            // Remove the long click listener to avoid conflicts with that function
            this.ivTakePhoto.setOnLongClickListener(null);
            this.ivTakePhoto.setOnTouchListener(null);
        }
    }

    /**
     * Clears and frees the recorder, then locks the camera back to this app, because
     * prepareVideoRecorder unlocked it for MediaRecorder. Whenever a recorder exists, mPreview
     * must be non-null for the lock call.
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();   // clear recorder configuration
            mMediaRecorder.release();
            mMediaRecorder = null;
            mPreview.getCurrentCamera().lock();
        }
    }

    /**
     * The capture size is adjusted to fit the current camera preview size
     *
     * @return true if the video recorder was properly prepared
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean prepareVideoRecorder() {
        // Sets torch mode when the flash flag is on, since a still-photo flash mode would not
        // light a video.
        Camera mCamera = mPreview.getCurrentCamera();
        Camera.Parameters parameters = mCamera.getParameters();


        //Set the flash light
        if (isFlashOn)
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

        // Takes the high-quality profile for this camera but replaces its frame size with the
        // current preview size, so the clip matches what the preview shows.
        CamcorderProfile profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
        profile.videoFrameWidth = parameters.getPreviewSize().width;
        profile.videoFrameHeight = parameters.getPreviewSize().height;

        //Set the parameters for the camera
        mCamera.setParameters(parameters);

        int rotation;

        mMediaRecorder = new MediaRecorder();

        Display display = getWindowManager().getDefaultDisplay();

        // Maps the display rotation to the recorder's orientation hint: 0 gives 90, 90 gives 0,
        // 180 gives 270 and 270 gives 180.
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                rotation = 90;
                break;
            case Surface.ROTATION_90:
                rotation = 0;
                break;
            case Surface.ROTATION_180:
                rotation = 270;
                break;
            case Surface.ROTATION_270:
                rotation = 180;
                break;

            default:
                rotation = 90;
                break;
        }

        // Camera 1 adds 180 degrees, wrapped at 360: a display at ROTATION_0 gives 90, which
        // becomes 270.
        if (cameraId == 1)
            rotation = (rotation + 180) % 360;

        mMediaRecorder.setOrientationHint(rotation);

        mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());

        // Step 1: Unlock and set camera to MediaRecorder
        mCamera.unlock();
        // The steps follow MediaRecorder's required order: unlock the camera and hand it over, set
        // the sources, apply the profile, set the output file, then prepare. Setting them out of
        // order throws IllegalStateException.
        mMediaRecorder.setCamera(mCamera);

        // Step 2: Set sources
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Step 3: Set a CamcorderProfile
        mMediaRecorder.setProfile(profile);

        // Step 4: Set output file
        mOutputFile = CameraHelper.getOutputMediaFile(CameraHelper.MEDIA_TYPE_VIDEO);
        // A false return here leaves the recorder built and the camera unlocked; the long-click
        // caller releases them and finishes the activity.
        if (mOutputFile == null)
            return false;
        mMediaRecorder.setOutputFile(mOutputFile.getPath());


        // Step 5: Prepare configured MediaRecorder
        try {
            // On a prepare failure, the recorder is released here, which also relocks the camera,
            // before false is returned.
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    /**
     * Acts only during a long press. It decides keep or discard from count: released after the
     * tick that makes count 4, the clip is kept; released at count 3 or less, it is deleted. It
     * then clears the UI, cancels the timer and calls stopRecording, which reads that decision.
     */
    private void resetVideoButton() {
        if (isTakePicturePressed) {
            if (count > MIN_SECONDS)
                isTakePicturePressed = true;
            else
                isTakePicturePressed = false;
            ivTakePhoto.setColorFilter(null);
            tvHoldVideo.setText("HOLD FOR VIDEO");
            count = 0;
            timer.cancel();
            stopRecording();
            isRecording = false;

        }
    }


    /**
     * Returns false as soon as any result is PERMISSION_DENIED. An empty array gives true, so the
     * caller checks the length itself.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        for (int i : grantResults)
            if (i == PackageManager.PERMISSION_DENIED)
                return false;

        return true;
    }

    /**
     * Finishes the activity if the request was cancelled (empty results) or any of the permissions
     * was denied; the camera screen cannot work without all of them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0 && allPermissionsGranted(grantResults))) {
                    // permission denied, the camera can't be used
                    finish();
                }
            }
        }
    }


    /**
     * Returns the permissions, out of the fixed list of four, that are not yet granted. An empty
     * array means the preview may start.
     */
    public String[] getNotGrantedPermissions() {
        List<String> permissions =
                new ArrayList<String>();
        // Storage access covers saving captures and copying imported media, and RECORD_AUDIO
        // covers the microphone source used while recording video.
        String[] neededPermissions = { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

        for (String needPer :
                neededPermissions) {
            int perCheck = ContextCompat.checkSelfPermission(this,
                    needPer);

            if (perCheck != PackageManager.PERMISSION_GRANTED)
                permissions.add(needPer);
        }


        String[] outPut = new String[permissions.size()];
        outPut = permissions.toArray(outPut);
        return outPut;
    }

    /**
     * Stops any tick timer so it cannot post to the UI after the activity is destroyed, and
     * unregisters the accelerometer listener registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        sensorManager.unregisterListener(this);
    }
}
