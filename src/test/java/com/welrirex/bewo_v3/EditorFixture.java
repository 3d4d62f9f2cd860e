package com.welrirex.bewo_v3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.welrirex.bewo_v3.Activities.BewoEditActivity;
import com.welrirex.bewo_v3.Cache.BewoCache;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the editor the way CameraActivity.onPathReady leaves the cache, and walks it to the
 * step a test needs.
 */
public class EditorFixture {

    /** A photo file on the device: left half red, right half blue. */
    public static File photo(int width, int height) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Bewo");
        dir.mkdirs();
        File file = new File(dir, "IMG_test" + System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    public static ActivityController<BewoEditActivity> start(String path, String type) {
        BewoCache.getInstance().setPhotoTakenParams(path, 0, type, 0, null);
        ActivityController<BewoEditActivity> controller = Robolectric.buildActivity(BewoEditActivity.class).setup();
        idle();
        return controller;
    }

    /** Photo in the editor, past the adjust step, on word design. */
    public static BewoEditActivity atWordDesign() throws IOException {
        BewoEditActivity activity = start(photo(400, 300).getAbsolutePath(), BewoCache.PHOTO_FILE).get();
        activity.findViewById(R.id.fabConfirm).performClick();
        idle();
        return activity;
    }

    public static void typeWord(BewoEditActivity activity, String word) {
        EditText etWord = (EditText) activity.findViewById(R.id.etWord);
        etWord.setText(word);
        etWord.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** Photo in the editor with the word "HI" confirmed as the mask: the tabs are showing. */
    public static BewoEditActivity atTabs() throws IOException {
        BewoEditActivity activity = atWordDesign();
        typeWord(activity, "HI");
        activity.findViewById(R.id.toolbar_right_icon).performClick();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
