package com.welrirex.bewo_v3.Views;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welrirex.bewo_v3.Interfaces.PictureTakenInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Shows the preview of one camera. The camera is opened in the constructor and released by stop().
 * The preview starts once the surface exists. takePicture() writes the JPEG to a new file and
 * hands its path to the PictureTakenInterface.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * FitToParent shows the whole preview inside the parent.
     */
    public enum LayoutMode {
        FitToParent
    }

    private static final String TAG = "CameraPreview";

    private Activity activity;
    private int cameraId;
    private Camera camera;
    private Camera.Size previewSize;
    private PictureTakenInterface pathCallback;

    public CameraPreview(Activity activity, int cameraId, LayoutMode layoutMode) {
        super(activity);
        this.activity = activity;
        this.cameraId = cameraId;
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera " + cameraId + " could not be opened", e);
        }
        getHolder().addCallback(this);
    }

    public void setPathCallback(PictureTakenInterface pathCallback) {
        this.pathCallback = pathCallback;
    }

    public Camera getCurrentCamera() {
        return camera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Error starting the camera preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null || holder.getSurface() == null) {
            return;
        }
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            // the preview was not running
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            camera.setParameters(parameters);
            camera.setDisplayOrientation(getDisplayOrientation());
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Error restarting the camera preview", e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.e(TAG, "Error stopping the camera preview", e);
            }
        }
    }

    /**
     * Sizes the view to the preview's aspect ratio, inside the parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (camera == null || parentWidth == 0 || parentHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Preview sizes are given in the camera's landscape orientation.
        boolean portrait = getDisplayOrientation() % 180 != 0;
        try {
            previewSize = choosePreviewSize(camera.getParameters(),
                    portrait ? parentHeight : parentWidth, portrait ? parentWidth : parentHeight);
        } catch (RuntimeException e) {
            previewSize = null;
        }
        if (previewSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        float previewWidth = portrait ? previewSize.height : previewSize.width;
        float previewHeight = portrait ? previewSize.width : previewSize.height;
        float widthRatio = parentWidth / previewWidth;
        float heightRatio = parentHeight / previewHeight;
        float scale = Math.min(widthRatio, heightRatio);
        setMeasuredDimension(Math.round(previewWidth * scale), Math.round(previewHeight * scale));
    }

    /**
     * The supported size whose aspect ratio is closest to width:height, the larger one on a tie.
     */
    private Camera.Size choosePreviewSize(Camera.Parameters parameters, int width, int height) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return parameters.getPreviewSize();
        }
        float targetRatio = (float) width / height;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - targetRatio);
            if (best == null || diff < bestDiff
                    || (diff == bestDiff && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Degrees to turn the preview so it stands upright for the activity's current rotation.
     */
    private int getDisplayOrientation() {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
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

        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (RuntimeException e) {
            // no information for this camera: assume the usual back camera mounting
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            info.orientation = 90;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // the front camera's preview is mirrored
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public void takePicture() {
        if (camera == null) {
            return;
        }
        try {
            camera.takePicture(null, null, jpegCallback);
        } catch (RuntimeException e) {
            Log.e(TAG, "Error taking the picture", e);
        }
    }

    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera pictureCamera) {
            File pictureFile = CameraHelper.getOutputMediaFile(CameraHelper.MEDIA_TYPE_IMAGE);
            if (pictureFile == null || data == null) {
                Log.e(TAG, "Error creating the picture file");
                return;
            }
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                fos.write(data);
                fos.close();
            } catch (IOException e) {
                Log.e(TAG, "Error writing the picture file", e);
                return;
            }
            // The literal is compared by reference with BewoCache's PHOTO_FILE.
            if (pathCallback != null) {
                pathCallback.onPathReady(pictureFile.getAbsolutePath(), "photo");
            }
        }
    };

    /**
     * Sets the flash: torch while recording with the flash on, on when the flash is on, off
     * otherwise. A mode the camera does not support is left alone.
     */
    public void flashCameraParams(boolean flashOn, boolean recording) {
        if (camera == null) {
            return;
        }
        String mode;
        if (flashOn && recording) {
            mode = Camera.Parameters.FLASH_MODE_TORCH;
        } else if (flashOn) {
            mode = Camera.Parameters.FLASH_MODE_ON;
        } else {
            mode = Camera.Parameters.FLASH_MODE_OFF;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Error setting the flash mode", e);
        }
    }

    /**
     * The MediaRecorder belongs to CameraActivity; this only takes the camera back (lock) in case
     * a recorder left it unlocked, so stop() can release it.
     */
    public void releaseMediaRecorder() {
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException e) {
                Log.e(TAG, "Error locking the camera", e);
            }
        }
    }

    /**
     * Stops the preview and releases the camera. Safe to call more than once.
     */
    public void stop() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.e(TAG, "Error stopping the camera preview", e);
            }
            camera.release();
            camera = null;
        }
    }
}
