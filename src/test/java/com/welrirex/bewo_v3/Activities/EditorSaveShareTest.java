/*
 * Robolectric tests of the editor's last steps: the filter and sound tabs, download, share, back
 * navigation, and a few rules of MTStringTimeToFloat and BewoCache file types. Before each test
 * the cache is reset, external storage is mounted, a media provider is registered and every
 * created MediaPlayer is collected. Saves run real ffmpeg processes in real time, so download and
 * share poll through idleUntil, for up to 60 s, until the activity finishes or starts the chooser.
 * The saved file is the one in the media scanner broadcast, and its content is checked by decoding
 * pixels or by running ffprobe and ffmpeg through run.
 */
package com.welrirex.bewo_v3.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.welrirex.bewo_v3.Cache.BewoCache;
import com.welrirex.bewo_v3.EditorFixture;
import com.welrirex.bewo_v3.MT.MTStringTimeToFloat;
import com.welrirex.bewo_v3.MultiTouchView.PhotoSortrView;
import com.welrirex.bewo_v3.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Filters, sounds, save, share and back navigation in the editor, driven through the
 * app's own views; ffmpeg renders for real.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorSaveShareTest {

    /**
     * Filled in creation order by the create listener registered in setUpDevice; the sound test
     * takes the last entry as the preview player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUpDevice() {
        BewoCache.getInstance().resetCache();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The device's media store. Robolectric's fake one reads the last segment of
        // content://media/external/file as a row id and throws when nothing matches, where a
        // device deletes nothing; this one records the delete.
        ShadowContentResolver.registerProviderInternal("media", null);
        // Every source the shadow player opens reports 2000 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void filterTabShowsPreviewsAndAppliesInkwellToThePhoto() throws Exception {
        BewoEditActivity activity = EditorFixture.atTabs();
        GPUImageView ivPhoto = (GPUImageView) activity.findViewById(R.id.ivPhoto);
        // The photo is not grey before filtering, so the grey checks after the tap show a change.
        assertFalse(isGrey(ivPhoto.getGPUImage().getBitmapWithFilterApplied().getPixel(10, 10)));

        selectTab(activity, 4);
        RecyclerView rvFilters = (RecyclerView) activity.findViewById(R.id.rvFilters);
        // More than two previews, so position 2 exists.
        assertTrue(rvFilters.getChildCount() > 2);
        for (int i = 0; i < rvFilters.getChildCount(); i++) {
            assertNotNull(preview(rvFilters, i));
        }
        assertFalse(isGrey(preview(rvFilters, 0).getPixel(5, 5)));
        // Only the preview at position 2 is grey; isGrey needs all three channels exactly equal.
        assertTrue(isGrey(preview(rvFilters, 2).getPixel(5, 5)));
        tap(rvFilters.getChildAt(2).findViewById(R.id.ivFilter));

        Bitmap filtered = ivPhoto.getGPUImage().getBitmapWithFilterApplied();
        assertTrue(isGrey(filtered.getPixel(10, 10)));
        assertTrue(isGrey(filtered.getPixel(filtered.getWidth() - 10, 10)));
        // The cache remembers position 2 as the chosen filter.
        assertEquals(2, BewoCache.getInstance().getFilterSelectedPosition());
    }

    @Test
    public void soundTabPreviewsTogglesAndConfirmsASound() throws Exception {
        BewoEditActivity activity = EditorFixture.atTabs();
        selectTab(activity, 5);
        ViewPager vpSound = (ViewPager) activity.findViewById(R.id.vpSound);
        assertEquals(2, vpSound.getAdapter().getCount());
        RecyclerView rvSounds = (RecyclerView) vpSound.findViewById(R.id.rvSounds);

        // The first tap starts a preview of sound_1 and records its name as the selection.
        tap(rvSounds.getChildAt(0));
        MediaPlayer preview = players.get(players.size() - 1);
        assertTrue(preview.isPlaying());
        assertEquals(R.raw.sound_1, shadowOf(preview).getSourceResId());
        assertEquals("sound_1", BewoCache.getInstance().getAudioResSelectedName());

        // A second tap on the same sound ends its player and clears the selection.
        tap(rvSounds.getChildAt(0));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
        assertNull(BewoCache.getInstance().getAudioResSelectedName());

        tap(rvSounds.getChildAt(1));
        // Confirming stores sound_2 as the chosen audio and removes the sound panel, so its pager
        // is no longer found.
        tap(activity.findViewById(R.id.tabContainer).findViewById(R.id.fabConfirm));
        assertEquals("sound_2", BewoCache.getInstance().getAudioResName());
        assertNull(activity.findViewById(R.id.vpSound));
    }

    // On a common phone screen: 720 px wide, so the frame is a 720 px square.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void downloadSavesThePhotoAsJpegWithTheMaskCutOutThenGoesToTheCamera() throws Exception {
        BewoEditActivity activity = EditorFixture.atTabs();
        View frame = activity.findViewById(R.id.bewoMakeView);
        assertEquals(720, frame.getWidth());
        assertEquals(720, frame.getHeight());
        // The on-screen mask bitmap, read before the save, marks where the word was cut out.
        Bitmap onScreen = ((PhotoSortrView) activity.findViewById(R.id.ivBackground)).getBitmap();
        download(activity);

        File saved = savedFile(activity);
        // Saves go to the Bewo folder under the public Pictures directory.
        assertEquals(new File(bewoDir(), saved.getName()), saved);
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(720, jpeg.getWidth());
        assertEquals(720, jpeg.getHeight());
        assertMaskOverPhoto(jpeg);
        // The word's cut-out is where it was on screen, and the orange watermark is bottom right.
        int cutOut = 0;
        int photo = 0;
        // Every second pixel in both directions: 360 x 360 = 129,600 samples.
        for (int y = 0; y < 720; y += 2) {
            for (int x = 0; x < 720; x += 2) {
                if (Color.alpha(onScreen.getPixel(x, y)) == 0) {
                    cutOut++;
                    int c = jpeg.getPixel(x, y);
                    photo += Math.max(Color.red(c), Color.blue(c)) > 200 && Color.green(c) < 60 ? 1 : 0;
                }
            }
        }
        // More than 100 cut-out samples, with at least 9 in 10 showing the red or blue photo.
        assertTrue(photo + " of " + cutOut, cutOut > 100 && photo > cutOut * 9 / 10);
        // A point 32 px from the right edge and 10 px from the bottom.
        int sign = jpeg.getPixel(720 - 32, 720 - 10);
        assertTrue(Integer.toHexString(sign), Color.red(sign) > 200 && Math.abs(Color.green(sign) - 140) < 40 && Color.blue(sign) < 60);
        assertCameraStarted(activity);
    }

    @Test
    public void downloadSavesAPhotoWithSoundAsMp4() throws Exception {
        BewoEditActivity activity = EditorFixture.atTabs();
        confirmSound(activity);
        download(activity);

        File saved = savedFile(activity);
        assertTrue(saved.getName().endsWith(".mp4"));
        // The render leaves no temporary files next to the source.
        assertOnlySourceAndSaved(saved);
        // ffprobe prints one codec type per stream: one video stream followed by one audio stream.
        assertEquals("video\naudio\n", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", saved.getPath()));
        assertMaskOverPhoto(firstFrame(saved));
        assertCameraStarted(activity);
    }

    @Test
    public void downloadSavesAVideoAsMp4WithTheMaskOverIt() throws Exception {
        File video = new File(bewoDir(), "VID_test.mp4");
        // ffmpeg makes a 1 s solid red 320 x 240 clip at 10 fps to stand as the source video.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=red:size=320x240:rate=10", "-t", "1",
                "-pix_fmt", "yuv420p", video.getPath());
        // The shadow retriever only returns metadata registered for a path, so rotation, width and
        // height are added for this file.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        BewoEditActivity activity = EditorFixture.start(video.getPath(), BewoCache.VIDEO_FILE).get();
        EditorFixture.typeWord(activity, "HI");
        tap(activity.findViewById(R.id.toolbar_right_icon));
        download(activity);

        File saved = savedFile(activity);
        assertTrue(saved.getName().endsWith(".mp4"));
        assertOnlySourceAndSaved(saved);
        Bitmap frame = firstFrame(saved);
        // The 320 x 240 source comes out as a square frame.
        assertEquals(frame.getWidth(), frame.getHeight());
        assertMaskOverPhoto(frame);
        assertCameraStarted(activity);
    }

    // When the render fails: an error, nothing handed to the gallery, one way back to the camera.
    @Test
    public void failedSavesShowAnErrorSaveNothingAndLeaveOnce() throws Exception {
        BewoEditActivity activity = EditorFixture.atTabs();
        // the folder can't be written: a file stands where it should be
        File folder = bewoDir();
        // Empty and remove the folder, then put a plain file at its path so nothing can be written
        // inside it.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        folder.delete();
        assertTrue(folder.createNewFile());
        download(activity);
        assertSaveFailed(activity);
        folder.delete();

        // an ffmpeg that runs but can't encode the photo with its sound
        File ffmpeg = File.createTempFile("ffmpeg", ".sh");
        // The script exits 0 only when its first argument is -version; any other ffmpeg command it
        // runs fails.
        Files.write(ffmpeg.toPath(), "#!/bin/sh\n[ \"$1\" = -version ]\n".getBytes());
        assertTrue(ffmpeg.setExecutable(true));
        // Cleared in the finally block so the script path does not carry over into later steps or
        // tests.
        System.setProperty("ffmpeg.path", ffmpeg.getPath());
        try {
            activity = EditorFixture.atTabs();
            confirmSound(activity);
            download(activity);
            assertSaveFailed(activity);
        } finally {
            System.clearProperty("ffmpeg.path");
        }

        // a video that ffmpeg can't read
        File video = new File(bewoDir(), "VID_broken.mp4");
        // Text content that no decoder can read; the metadata is still registered so the editor
        // gets as far as running ffmpeg.
        Files.write(video.toPath(), "not a video".getBytes());
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        activity = EditorFixture.start(video.getPath(), BewoCache.VIDEO_FILE).get();
        EditorFixture.typeWord(activity, "HI");
        tap(activity.findViewById(R.id.toolbar_right_icon));
        download(activity);
        assertSaveFailed(activity);
    }

    @Test
    public void shareRendersThenOpensTheChooserThenGoesToTheCamera() throws Exception {
        BewoEditActivity activity = EditorFixture.atTabs();
        Intent chooser = share(activity);

        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The shared stream is the file URI of the same file the app sent to the media scanner,
        // and that file is not empty.
        assertEquals(Uri.fromFile(savedFile(activity)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(savedFile(activity).length() > 0);

        // Returning RESULT_OK from the chooser is what sends the editor on to the camera.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertCameraStarted(activity);
    }

    @Test
    public void backClosesThePanelThenLeavesSaveShareThenLeavesTheEditorDeletingTheSource() throws Exception {
        File photo = EditorFixture.photo(400, 300);
        ActivityController<BewoEditActivity> controller = EditorFixture.start(photo.getPath(), BewoCache.PHOTO_FILE);
        BewoEditActivity activity = controller.get();
        // Confirm leaves the adjust step, and the toolbar icon after a word moves on to the tabs.
        tap(activity.findViewById(R.id.fabConfirm));
        EditorFixture.typeWord(activity, "HI");
        tap(activity.findViewById(R.id.toolbar_right_icon));

        selectTab(activity, 2);
        assertNotNull(activity.findViewById(R.id.vpStickers));
        // The first back only closes the sticker panel: the add button is back and the editor
        // stays open.
        back(activity);
        assertNull(activity.findViewById(R.id.vpStickers));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabAddSticker).getVisibility());
        assertFalse(activity.isFinishing());

        tap(activity.findViewById(R.id.toolbar_right_icon));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llDownloadShare).getVisibility());
        // The second back leaves save/share: the toolbar icon returns and the download/share bar
        // is hidden.
        back(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_right_icon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llDownloadShare).getVisibility());
        assertFalse(activity.isFinishing());

        back(activity);
        assertCameraStarted(activity);
        // Only after the activity is destroyed is the source photo deleted and the cache path
        // cleared.
        controller.pause().stop().destroy();
        assertFalse(photo.exists());
        assertNull(BewoCache.getInstance().getAbsolutePath());
    }

    // Rules

    @Test
    public void ffmpegTimesAreReadAsSecondsAndOtherTextAsZero() {
        // 0 h, 1 min and 2.50 s give 0 × 3600 + 1 × 60 + 2.5 = 62.5.
        assertEquals(62.5f, MTStringTimeToFloat.stringToSeconds("Duration: 00:01:02.50", ": "), 0.001f);
        // 1 × 3600 + 2 × 60 + 3.25 = 3723.25.
        assertEquals(3723.25f, MTStringTimeToFloat.stringToSeconds("time=01:02:03.25", "="), 0.001f);
        // Text without the separator reads as 0.
        assertEquals(0f, MTStringTimeToFloat.stringToSeconds("frame=  10 fps=0.0 q=-1.0", "time="), 0f);
        // A time with only seconds, and no hours or minutes, also reads as 0.
        assertEquals(0f, MTStringTimeToFloat.stringToSeconds("time=03.25", "="), 0f);
    }

    @Test
    public void shareOfAPhotoWithSoundIsAVideo() throws Exception {
        BewoEditActivity activity = EditorFixture.atTabs();
        confirmSound(activity);
        Intent send = share(activity).getParcelableExtra(Intent.EXTRA_INTENT);

        assertEquals("video/*", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".mp4"));
    }

    @Test
    public void fileTypesAreTheLiteralsTheCameraHandsOn() {
        String[] types = {"photo", "video", "gallery_photo", "gallery_video"};
        // One row per type string, in the same order; the columns are isVideoFile, isGalleryFile
        // and isImageFile.
        boolean[][] videoGalleryImage = {{false, false, true}, {true, false, false}, {false, true, true},
                {true, true, false}};
        for (int i = 0; i < types.length; i++) {
            BewoCache.getInstance().setFileType(types[i]);
            assertEquals(types[i], videoGalleryImage[i][0], BewoCache.getInstance().isVideoFile());
            assertEquals(types[i], videoGalleryImage[i][1], BewoCache.getInstance().isGalleryFile());
            assertEquals(types[i], videoGalleryImage[i][2], BewoCache.getInstance().isImageFile());
        }
    }

    // Steps

    private static void tap(View view) {
        // This tap does not check visibility; idling after the click lets the work the click posts
        // run before the next step.
        view.performClick();
        EditorFixture.idle();
    }

    private static void back(BewoEditActivity activity) {
        activity.onBackPressed();
        EditorFixture.idle();
    }

    private static void selectTab(BewoEditActivity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tlEffects)).getTabAt(index).select();
        EditorFixture.idle();
    }

    private static void confirmSound(BewoEditActivity activity) {
        selectTab(activity, 5);
        tap(((RecyclerView) activity.findViewById(R.id.rvSounds)).getChildAt(0));
        tap(activity.findViewById(R.id.tabContainer).findViewById(R.id.fabConfirm));
    }

    /** Save/share state, download, and wait until the editor leaves. */
    private static void download(final BewoEditActivity activity) throws Exception {
        tap(activity.findViewById(R.id.toolbar_right_icon));
        tap(activity.findViewById(R.id.fabDownload));
        // The editor finishing is the sign that the save is complete.
        idleUntil(activity::isFinishing);
    }

    /** Save/share state, share, and wait for the chooser; returns it. */
    private static Intent share(BewoEditActivity activity) throws Exception {
        tap(activity.findViewById(R.id.toolbar_right_icon));
        tap(activity.findViewById(R.id.fabShare));
        final ShadowActivity shadow = shadowOf(activity);
        // Polls until the activity has started something for a result, which must be the chooser.
        idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    /** Runs the main looper until done, with real time for the save tasks and ffmpeg. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline uses the real clock, because ffmpeg and the save tasks run in real time
        // outside the looper.
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            EditorFixture.idle();
            // The short sleep gives background threads time to make progress between looper runs.
            Thread.sleep(20);
        }
    }

    // Checks

    private static void assertCameraStarted(BewoEditActivity activity) {
        assertTrue(activity.isFinishing());
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Once ffmpeg is done: the error was shown, the camera was opened once and nothing was saved. */
    private static void assertSaveFailed(BewoEditActivity activity) throws Exception {
        final FFmpeg ffmpeg = FFmpeg.getInstance(activity);
        // Reads the library's private running flag by reflection, so the checks wait until ffmpeg
        // has stopped.
        idleUntil(() -> !(Boolean) ReflectionHelpers.getField(ffmpeg, "running"));
        assertEquals("Error ocurred", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts keeps a later failure stage from passing on an earlier stage's
        // message.
        ShadowToast.reset();
        assertCameraStarted(activity);
        // Null here means the camera was started only once.
        assertNull(shadowOf(activity).getNextStartedActivity());
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            assertFalse(intent.getData() + " saved", Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction()));
        }
    }

    /** The file the app handed to the media scanner. */
    private static File savedFile(BewoEditActivity activity) {
        // Returns the first scan request the application broadcast; a test with no scan fails with
        // "nothing saved".
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
                return new File(intent.getData().getPath());
            }
        }
        throw new AssertionError("nothing saved");
    }

    /** The render's temp files are gone: only the source and the saved file are left. */
    private static void assertOnlySourceAndSaved(File saved) {
        List<String> names = Arrays.asList(saved.getParentFile().list());
        // Exactly two entries, the source and the saved file, must be left in the folder.
        assertEquals(names.toString(), 2, names.size());
    }

    /**
     * The mask (light #F4F4F4 at alpha 229) covers most of the picture and the red|blue photo
     * shows through the word's cut-out.
     */
    private static void assertMaskOverPhoto(Bitmap bitmap) {
        int mask = 0;
        int photo = 0;
        int all = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                int c = bitmap.getPixel(x, y);
                // A sample counts as mask when all channels are above 200, and as photo when one
                // channel is above 200 and one below 60.
                int min = Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c)));
                int max = Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c)));
                if (min > 200) {
                    mask++;
                } else if (max > 200 && min < 60) {
                    photo++;
                }
                all++;
            }
        }
        // The mask must cover more than half of the samples and the photo more than 1 in 50.
        assertTrue("mask " + mask + " of " + all, mask > all / 2);
        assertTrue("photo " + photo + " of " + all, photo > all / 50);
    }

    private static Bitmap preview(RecyclerView rvFilters, int position) {
        ImageView ivFilter = (ImageView) rvFilters.getChildAt(position).findViewById(R.id.ivFilter);
        return ((BitmapDrawable) ivFilter.getDrawable()).getBitmap();
    }

    private static boolean isGrey(int c) {
        return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
    }

    // Device

    private static File bewoDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Bewo");
        // mkdirs recreates the folder when it is missing, as after the failed-save test removes
        // it.
        dir.mkdirs();
        return dir;
    }

    private static Bitmap firstFrame(File video) throws Exception {
        File png = File.createTempFile("frame", ".png");
        // Writes the first video frame to a temporary PNG, which is decoded and then deleted.
        run("ffmpeg", "-y", "-v", "error", "-i", video.getPath(), "-frames:v", "1", png.getPath());
        Bitmap frame = BitmapFactory.decodeFile(png.getPath());
        png.delete();
        return frame;
    }

    private static String run(String... command) throws Exception {
        // stderr is merged into stdout, so one read loop drains all output and the process cannot
        // stall on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // A nonzero exit fails the test with the command's output as the message.
        assertEquals(out.toString(), 0, process.waitFor());
        return out.toString();
    }
}
