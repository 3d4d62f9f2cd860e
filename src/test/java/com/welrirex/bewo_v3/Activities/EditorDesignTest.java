/*
 * Robolectric tests that drive the photo editor through its own views: the adjust step, word
 * design, the mask's shapes, colour and transparency, and the sticker and pattern layers, followed
 * by direct checks of how Img and PhotoSortrView place, hit-test and order images. Every test
 * starts from a reset BewoCache, because the activity and these assertions both read that shared
 * singleton. Fingers are simulated by touch and touch2, which share the downTime field so every
 * move and release belongs to the gesture the last ACTION_DOWN began. frame idles the looper and
 * draws the whole window to a bitmap, so layout, animations and pixels are checked as a display
 * would show them. A drop on the trash only counts after holdUntilTrashShows has let the trash
 * fade in.
 */
package com.welrirex.bewo_v3.Activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.welrirex.bewo_v3.Cache.BewoCache;
import com.welrirex.bewo_v3.DataTest.HardcodedPresets;
import com.welrirex.bewo_v3.EditorFixture;
import com.welrirex.bewo_v3.Fragments.BewoEditFragment;
import com.welrirex.bewo_v3.Fragments.TabFragments.StickersFragment;
import com.welrirex.bewo_v3.Fragments.WordsDesignFragment;
import com.welrirex.bewo_v3.MT.MTPreferencesManager;
import com.welrirex.bewo_v3.MultiTouchView.Img;
import com.welrirex.bewo_v3.MultiTouchView.MultiTouchController.PositionAndScale;
import com.welrirex.bewo_v3.MultiTouchView.PhotoSortrView;
import com.welrirex.bewo_v3.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor from the adjust step to the mask, stickers and patterns, driven through the app's own
 * views. Then the rules they rest on. The screen is 320 x 470 px, so the mask is a 320 px square with
 * its centre at (160, 160); the word design test's screen is 720 px wide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class EditorDesignTest {

    /**
     * Down time of the current gesture: set by touch on each ACTION_DOWN and reused by touch and
     * touch2 for every later event. touch2 never sets it, so a two-finger event must follow a
     * single-finger down.
     */
    private long downTime;

    @Before
    public void resetCache() {
        // The cache is a process-wide singleton that outlives each test in the same JVM; without
        // this reset a previous test's photo path, sticker count or selections would leak into the
        // next.
        BewoCache.getInstance().resetCache();
    }

    @Test
    public void presetSkipsWordDesignAndMasksWithItsShape() throws IOException {
        String path = EditorFixture.photo(400, 300).getAbsolutePath();
        // Handing over preset 2 with the photo is what makes confirm skip word design; the
        // fragment assertions at the end of the test check exactly that.
        BewoCache.getInstance().setPhotoTakenParams(path, 0, BewoCache.PHOTO_FILE, 0,
                HardcodedPresets.getInstance().getPresetForIndex(2));
        BewoEditActivity activity = Robolectric.buildActivity(BewoEditActivity.class).setup().get();
        EditorFixture.idle();
        // With a preset set, one confirm goes straight from adjusting the photo to the edit
        // fragment with the preset's shape on the mask.
        tap(activity.findViewById(R.id.fabConfirm));
        frame(activity);

        // The mask view must be both shown and holding exactly one SHAPE image, the one the preset
        // supplied.
        PhotoSortrView mask = (PhotoSortrView) activity.findViewById(R.id.ivBackground);
        assertTrue(mask.isShown());
        assertEquals(1, mask.getmImages().size());
        assertEquals(Img.SHAPE, mask.getmImages().get(0).getImgType());
        // The star is cut out of the painted mask at its centre.
        assertEquals(229, Color.alpha(mask.getBitmap().getPixel(2, 2)));
        assertEquals(0, Color.alpha(mask.getBitmap().getPixel(mask.getWidth() / 2, mask.getHeight() / 2)));
        FragmentManager fm = activity.getSupportFragmentManager();
        assertNotNull(fm.findFragmentByTag(BewoEditFragment.class.getName()));
        assertNull(fm.findFragmentByTag(WordsDesignFragment.class.getName()));
    }

    @Test
    public void adjustedPhotoIsRewrittenAsTheDraggedSquare() throws IOException {
        File photo = EditorFixture.photo(400, 300);
        BewoEditActivity activity = EditorFixture.start(photo.getAbsolutePath(), BewoCache.GALLERY_PHOTO).get();
        View image = activity.findViewById(R.id.ivImage);
        // At w320dp and mdpi this is 320, the side of the square the photo is rewritten to.
        int side = activity.getResources().getDisplayMetrics().widthPixels;
        // Scaled to cover the square, the red|blue edge starts in the middle; drag it 40 px left.
        touch(image, MotionEvent.ACTION_DOWN, side / 2, side / 2);
        touch(image, MotionEvent.ACTION_MOVE, side / 2 - 40, side / 2);
        touch(image, MotionEvent.ACTION_UP, side / 2 - 40, side / 2);
        tap(activity.findViewById(R.id.fabConfirm));
        // Idling lets the save of the adjusted photo finish before the file on disk is read back.
        EditorFixture.idle();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the dimensions are decoded here, which is enough to prove the file is now side x
        // side (320 x 320) rather than the 400 x 300 it was made as.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getAbsolutePath(), bounds);
        assertEquals(side, bounds.outWidth);
        assertEquals(side, bounds.outHeight);
        Bitmap saved = BitmapFactory.decodeFile(photo.getAbsolutePath());
        // The edge moved from x = 160 to x = 120, so x = 100 (20 px left of it) must be red and x
        // = 140 (20 px right) blue.
        assertTrue(isRed(saved.getPixel(side / 2 - 60, side / 2)));
        assertTrue(isBlue(saved.getPixel(side / 2 - 20, side / 2)));
    }

    // On a common phone screen: 720 px wide, so the frame is a 720 px square.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void wordsAreCutOutRefontedSelectedTrashedMovedScaledAndRotated() throws IOException {
        // At xhdpi 360 dp is 720 px, which sets the 720 px values the asserts below expect.
        BewoEditActivity activity = EditorFixture.atWordDesign();
        View design = activity.findViewById(R.id.bewoEditContainer);
        PhotoSortrView mask = (PhotoSortrView) design.findViewById(R.id.ivFragmentBackground);
        EditorFixture.typeWord(activity, "HI");
        Bitmap screen = frame(activity);
        assertEquals(720, mask.getWidth());
        assertEquals(720, mask.getHeight());
        assertEquals(720, activity.findViewById(R.id.bewoMakeView).getHeight());
        Img hi = mask.getmImages().get(0);
        assertEquals(Img.TEXT, hi.getImgType());
        // A new word appears at the frame's centre, (360, 360) in a 720 px square.
        assertEquals(360, hi.getCenterX(), 0.01);
        assertEquals(360, hi.getCenterY(), 0.01);
        // The mask is painted, and the word's glyphs are cut out of it down to the photo.
        assertEquals(229, Color.alpha(mask.getBitmap().getPixel(2, 2)));
        // More than 100 fully transparent mask pixels inside the word's bounding box shows its
        // glyphs are actually cut out.
        assertTrue(transparentPixels(mask.getBitmap(), hi) > 100);
        int[] maskAt = new int[2];
        // The screen bitmap covers the whole window, so each mask pixel is looked up at the mask's
        // window offset plus its own x and y.
        mask.getLocationInWindow(maskAt);
        for (int x = (int) hi.getMinX(); x < hi.getMaxX(); x++) {
            for (int y = (int) hi.getMinY(); y < hi.getMaxY(); y++) {
                if (Color.alpha(mask.getBitmap().getPixel(x, y)) == 0) {
                    int c = screen.getPixel(maskAt[0] + x, maskAt[1] + y);
                    // red, blue or their blend at the edge, never the pale mask colour
                    assertTrue(Integer.toHexString(c), Color.green(c) < 60 && Color.red(c) + Color.blue(c) > 200);
                }
            }
        }

        tap(design.findViewById(R.id.btnChangeFont));
        // One tap on change font leaves the word on font index 1.
        assertEquals(1, hi.getFontIndex());

        tap(design.findViewById(R.id.btnPlus));
        tap(design.findViewById(R.id.btnTexts));
        EditorFixture.typeWord(activity, "YO");
        Img yo = mask.getmImages().get(1);
        // Select rotates the list: HI moves to the end, which is the topmost slot, so the hold and
        // drop below act on HI.
        tap(design.findViewById(R.id.fabSelect));
        assertEquals(Arrays.asList(yo, hi), mask.getmImages());

        // The trash removes the held topmost image only, so YO is left alone.
        dropOnTrash(activity, mask, design.findViewById(R.id.deleteImg));
        assertEquals(Arrays.asList(yo), mask.getmImages());

        // A drag from the centre to (380, 350) moves YO by +20 and -10, from (360, 360) to (380,
        // 350).
        touch(mask, MotionEvent.ACTION_DOWN, 360, 360);
        touch(mask, MotionEvent.ACTION_MOVE, 380, 350);
        touch(mask, MotionEvent.ACTION_UP, 380, 350);
        assertEquals(380, yo.getCenterX(), 0.01);
        assertEquals(350, yo.getCenterY(), 0.01);

        // Fingers 100 px apart level, then 150 px apart at 45 degrees about the same midpoint.
        float d = (float) (75 / Math.sqrt(2));
        touch(mask, MotionEvent.ACTION_DOWN, 330, 350);
        // The pointer index shifted into the action says the second finger, index 1, is the one
        // going down.
        touch2(mask, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 330, 350, 430, 350);
        touch2(mask, MotionEvent.ACTION_MOVE, 380 - d, 350 - d, 380 + d, 350 + d);
        touch2(mask, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 380 - d, 350 - d, 380 + d, 350 + d);
        // The first finger lifts last, with a plain ACTION_UP ending the gesture.
        touch(mask, MotionEvent.ACTION_UP, 380 - d, 350 - d);
        assertEquals(1.5, yo.getScaleX(), 0.01);
        assertEquals(1.5, yo.getScaleY(), 0.01);
        assertEquals(Math.PI / 4, yo.getAngle(), 0.01);
    }

    @Test
    public void shapesAreAddedAndLockedOnesStayLocked() throws IOException {
        BewoEditActivity activity = EditorFixture.atWordDesign();
        View design = activity.findViewById(R.id.bewoEditContainer);
        PhotoSortrView mask = (PhotoSortrView) design.findViewById(R.id.ivFragmentBackground);
        tap(design.findViewById(R.id.btnPlus));
        tap(design.findViewById(R.id.btnShapes));
        RecyclerView shapes = (RecyclerView) design.findViewById(R.id.rvShapes);
        // Drawing a frame lays out the list so its view holders exist before item is called.
        frame(activity);

        // Item 4 is locked: the tap adds nothing and leaves the shapes share preference false.
        tap(item(shapes, 4).findViewById(R.id.ivShape));
        // The rebind and the frame that follows refresh the item views, so the lock icon's
        // visibility is read after the tap has taken effect.
        shapes.getAdapter().notifyDataSetChanged();
        frame(activity);
        assertEquals(View.VISIBLE, item(shapes, 4).findViewById(R.id.ivLocked).getVisibility());
        assertFalse(MTPreferencesManager.getPreferenceValueBoolean(activity, MTPreferencesManager.SHARE_SHAPES));
        assertTrue(mask.getmImages().isEmpty());

        // An unlocked shape is added as one SHAPE image, and picking it hides the shape list.
        tap(item(shapes, 0).findViewById(R.id.ivShape));
        assertEquals(1, mask.getmImages().size());
        assertEquals(Img.SHAPE, mask.getmImages().get(0).getImgType());
        assertEquals(View.GONE, shapes.getVisibility());
    }

    @Test
    public void colourAndTransparencyBarsSetTheMask() throws IOException {
        BewoEditActivity activity = EditorFixture.atTabs();
        PhotoSortrView mask = (PhotoSortrView) activity.findViewById(R.id.ivBackground);

        ImageView colourBar = (ImageView) activity.findViewById(R.id.ivColorBar);
        // The colour under (200, 12) in the bar's own bitmap is the value the touch at the same
        // point must pick.
        int pixel = ((BitmapDrawable) colourBar.getDrawable()).getBitmap().getPixel(200, 12);
        // This guards against a pick that matches the current colour, which would let the later
        // equality pass without any change.
        assertTrue((pixel & 0xFFFFFF) != (BewoCache.getInstance().getBackgroundSelected() & 0xFFFFFF));
        touch(colourBar, MotionEvent.ACTION_DOWN, 200, 12);
        // Only the low 24 RGB bits are compared, because the mask merges its own transparency into
        // the alpha byte.
        assertEquals(pixel & 0xFFFFFF, mask.mergeColorAlpha() & 0xFFFFFF);
        // The cache keeps the picked colour fully opaque: pixel | 0xFF000000.
        assertEquals(pixel | 0xFF000000, BewoCache.getInstance().getBackgroundSelected());

        ((TabLayout) activity.findViewById(R.id.tlEffects)).getTabAt(1).select();
        EditorFixture.idle();
        ImageView alphaBar = (ImageView) activity.findViewById(R.id.ivAlphaBar);
        // The last column of the alpha bar's bitmap, its right end.
        int right = ((BitmapDrawable) alphaBar.getDrawable()).getBitmap().getWidth() - 1;
        touch(alphaBar, MotionEvent.ACTION_DOWN, right, 12);
        // The right end gives about 102 (40% of 255, within 1) and the left end 255, so opacity
        // falls from left to right.
        assertEquals(102, Color.alpha(mask.mergeColorAlpha()), 1);
        assertEquals(102, BewoCache.getInstance().getAlphaSelected(), 1);
        touch(alphaBar, MotionEvent.ACTION_MOVE, 0, 12);
        assertEquals(255, Color.alpha(mask.mergeColorAlpha()));
        assertEquals(255, BewoCache.getInstance().getAlphaSelected());
        // Changing transparency leaves the picked RGB untouched.
        assertEquals(pixel & 0xFFFFFF, mask.mergeColorAlpha() & 0xFFFFFF);
    }

    // On a video: a drag on the transparency bar pauses it, and it plays again when a parent takes the drag.
    @Test
    public void transparencyBarResumesTheVideoWhenItsDragIsCancelled() throws IOException {
        final List<MediaPlayer> players = new ArrayList<>();
        // Every data source the shadow player opens reports a 2000 ms duration with no preparation
        // delay, so an empty file can be played.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Each player is recorded when created, so the test can reach the one the editor plays the
        // video with.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        File video = new File(EditorFixture.photo(4, 4).getParentFile(), "VID_test.mp4");
        // The file only needs to exist under a video name; its content is never decoded, because
        // the shadow player takes its media info from the provider above.
        new FileOutputStream(video).close();
        BewoEditActivity activity = EditorFixture.start(video.getPath(), BewoCache.VIDEO_FILE).get();
        EditorFixture.typeWord(activity, "HI");
        // The toolbar's right icon moves on from word design to the effect tabs.
        tap(activity.findViewById(R.id.toolbar_right_icon));
        EditorFixture.idle();
        ((TabLayout) activity.findViewById(R.id.tlEffects)).getTabAt(1).select();
        EditorFixture.idle();
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());

        View alphaBar = activity.findViewById(R.id.ivAlphaBar);
        touch(alphaBar, MotionEvent.ACTION_DOWN, 0, 12);
        assertFalse(player.isPlaying());
        // ACTION_CANCEL is what a view receives when a parent takes over the drag; the paused
        // video must play again.
        touch(alphaBar, MotionEvent.ACTION_CANCEL, 0, 12);
        assertTrue(player.isPlaying());
    }

    @Test
    public void stickersArePickedSelectedTrashedAndAddedAgain() throws IOException {
        BewoEditActivity activity = EditorFixture.atTabs();
        PhotoSortrView stickers = (PhotoSortrView) activity.findViewById(R.id.ivStickers);
        ((TabLayout) activity.findViewById(R.id.tlEffects)).getTabAt(2).select();
        // Picking a sticker adds one IMG image, counts it in the cache and closes the stickers
        // fragment.
        pickSticker(activity, 0);
        assertEquals(1, stickers.getmImages().size());
        assertEquals(Img.IMG, stickers.getmImages().get(0).getImgType());
        assertEquals(1, BewoCache.getInstance().stickersSize());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(StickersFragment.class.getName()));
        Img first = stickers.getmImages().get(0);

        // The add button reopens the picker for a second sticker.
        tap(activity.findViewById(R.id.fabAddSticker));
        pickSticker(activity, 1);
        assertEquals(2, BewoCache.getInstance().stickersSize());

        // Select moves the first sticker from index 0 to the end, the topmost slot, so the trash
        // drop removes it and the cache count falls back to 1.
        tap(activity.findViewById(R.id.fabSelect));
        assertSame(first, stickers.getmImages().get(1));
        dropOnTrash(activity, stickers, activity.findViewById(R.id.deleteImg));
        assertEquals(1, stickers.getmImages().size());
        assertFalse(stickers.getmImages().contains(first));
        assertEquals(1, BewoCache.getInstance().stickersSize());
    }

    @Test
    public void patternsShowAndLockedOnesStayLocked() throws IOException {
        BewoEditActivity activity = EditorFixture.atTabs();
        PhotoSortrView patterns = (PhotoSortrView) activity.findViewById(R.id.ivPatterns);
        ((TabLayout) activity.findViewById(R.id.tlEffects)).getTabAt(3).select();
        frame(activity);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvPatterns);

        // Picking item 1 shows the pattern layer and records position 1 in the cache.
        tap(item(list, 1).findViewById(R.id.ivPatternButton));
        frame(activity);
        assertEquals(View.VISIBLE, patterns.getVisibility());
        assertEquals(1, BewoCache.getInstance().getPatternSelectedPosition());
        // The pattern is drawn opaque over the mask colour.
        assertEquals(255, Color.alpha(patterns.getBitmap().getPixel(2, 2)));

        // Item 7 is off screen at first, and findViewHolderForAdapterPosition only finds bound
        // items, so item would fail without the scroll and the frame after it.
        list.scrollToPosition(7);
        frame(activity);
        // Item 7 is locked: its lock icon shows, the patterns share preference stays false and the
        // selection stays on 1.
        tap(item(list, 7).findViewById(R.id.ivPatternButton));
        list.getAdapter().notifyDataSetChanged();
        frame(activity);
        assertEquals(View.VISIBLE, item(list, 7).findViewById(R.id.ivLockedP).getVisibility());
        assertFalse(MTPreferencesManager.getPreferenceValueBoolean(activity, MTPreferencesManager.SHARE_PATTERNS));
        assertEquals(1, BewoCache.getInstance().getPatternSelectedPosition());
    }

    // Rules: Img.setPos clamps non-text scale, refuses far moves, and hit-tests the rotated box.
    @Test
    public void imgClampsScaleRefusesFarMovesAndHitTestsItsRotatedBox() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Img shape = new Img(R.drawable.shape_1, res, Img.SHAPE);
        shape.load(res); // 128 x 128, centred on the 320 px display
        PositionAndScale pos = new PositionAndScale();
        // Passed as the second argument to every setPos that tests scale clamping; the later move
        // and turn calls pass 1.
        int anisotropic = 2;

        pos.set(160, 160, false, 1, true, 3, 1, false, 0);
        // A request of 3 on one axis comes back as 2 on both axes.
        assertTrue(shape.setPos(pos, anisotropic));
        assertEquals(2, shape.getScaleX(), 0);
        assertEquals(2, shape.getScaleY(), 0);
        pos.set(160, 160, false, 1, true, 1, 0.05f, false, 0);
        // Scale values of 1 and 0.05 come back as 0.1 on both axes.
        assertTrue(shape.setPos(pos, anisotropic));
        assertEquals(0.1, shape.getScaleX(), 1e-6);
        assertEquals(0.1, shape.getScaleY(), 1e-6);

        // At scale 1 the left edge would be at 236, past 320 - SCREEN_MARGIN.
        pos.set(300, 160, true, 1, false, 1, 1, false, 0);
        // The refused move returns false and changes nothing: the centre stays at 160 and the
        // scale stays at the 0.1 set before.
        assertFalse(shape.setPos(pos, 1));
        assertEquals(160, shape.getCenterX(), 0);
        assertEquals(0.1, shape.getScaleX(), 1e-6);

        pos.set(160, 160, true, 1, false, 1, 1, true, (float) (Math.PI / 4));
        assertTrue(shape.setPos(pos, 1));
        // At 45 degrees the square's corners lie on the axes, 64√2 ≈ 90.5 px from the centre, so a
        // point is inside when |dx| + |dy| ≤ 90.5. For (220, 220) that sum is 120, outside; for
        // (245, 160) it is 85, inside.
        assertFalse(shape.containsPoint(220, 220)); // a corner of the unrotated box
        assertTrue(shape.containsPoint(245, 160));  // outside it, inside the turned one
    }

    // Rules: PhotoSortrView hits the topmost image, brings a touched one forward, cycles selection.
    @Test
    public void photoSortrViewHitsTheTopmostBringsItForwardAndCyclesSelection() {
        Context context = RuntimeEnvironment.getApplication();
        PhotoSortrView view = new PhotoSortrView(context);
        for (int i = 0; i < 3; i++) {
            // Three identical shapes, all added at the same centre; the last added, c, is on top.
            view.addShapeImage(context, R.drawable.shape_1, false);
        }
        Img a = view.getmImages().get(0), b = view.getmImages().get(1), c = view.getmImages().get(2);

        drag(view, 160, 160, 250, 160); // c, on top, moves right; a and b stay centred
        assertEquals(250, c.getCenterX(), 0);
        drag(view, 120, 160, 100, 160); // only a and b are there: b is the topmost
        // b moved 20 px left, from 160 to 140.
        assertEquals(140, b.getCenterX(), 0);
        // The touched image moves to the end of the list, the topmost slot.
        assertEquals(Arrays.asList(a, c, b), view.getmImages());
        drag(view, 200, 160, 210, 160); // all three are there: b, now on top, moves
        assertEquals(150, b.getCenterX(), 0);
        drag(view, 250, 160, 240, 160); // c alone: brought to the front
        assertEquals(Arrays.asList(a, b, c), view.getmImages());

        // Each call moves the first image to the end: [a, b, c] becomes [b, c, a], and three calls
        // bring the order back.
        view.selectNextImg();
        assertEquals(Arrays.asList(b, c, a), view.getmImages());
        view.selectNextImg();
        view.selectNextImg();
        assertEquals(Arrays.asList(a, b, c), view.getmImages());
    }

    // Rules: the release decides: an image is dropped only over a trash that has faded in.
    @Test
    public void releaseDeletesOnlyOverATrashThatHasFadedIn() throws IOException {
        BewoEditActivity activity = EditorFixture.atWordDesign();
        View design = activity.findViewById(R.id.bewoEditContainer);
        PhotoSortrView mask = (PhotoSortrView) design.findViewById(R.id.ivFragmentBackground);
        View trash = design.findViewById(R.id.deleteImg);
        EditorFixture.typeWord(activity, "HI");

        // After the hold the trash has faded in, but releasing far from it, at (160, 40), keeps
        // the word.
        holdUntilTrashShows(activity, mask);
        assertEquals(View.VISIBLE, trash.getVisibility());
        touch(mask, MotionEvent.ACTION_UP, 160, 40);
        // The 250 ms let the trash fade out again before its visibility is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        frame(activity);
        assertEquals(View.GONE, trash.getVisibility());
        assertEquals(1, mask.getmImages().size());

        // Press and release right over the trash without the 250 ms hold: the trash has not faded
        // in, so the word is kept.
        float[] over = pointOver(mask, trash);
        touch(mask, MotionEvent.ACTION_DOWN, 160, 160);
        frame(activity);
        touch(mask, MotionEvent.ACTION_UP, over[0], over[1]);
        assertEquals(1, mask.getmImages().size());
    }

    // --- the device side: display frames and fingers

    /** Runs the pending frame work and draws the window, as the display would; returns the drawing. */
    private static Bitmap frame(BewoEditActivity activity) {
        EditorFixture.idle();
        View root = activity.getWindow().getDecorView();
        // An ARGB_8888 bitmap the size of the decor view; drawing the root into it yields every
        // visible layer in window coordinates.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        return screen;
    }

    /** Holds the topmost image at the layer's centre until the trash has faded in. */
    private void holdUntilTrashShows(BewoEditActivity activity, View layer) {
        touch(layer, MotionEvent.ACTION_DOWN, layer.getWidth() / 2f, layer.getHeight() / 2f);
        // Frames on both sides of the 250 ms clock advance let the trash's fade-in start and then
        // finish.
        frame(activity);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        frame(activity);
    }

    /** Drags the held image to where the trash shows on screen and lets go. */
    private void dropOnTrash(BewoEditActivity activity, View layer, View trash) {
        holdUntilTrashShows(activity, layer);
        float[] over = pointOver(layer, trash);
        // The move brings the held image over the trash before the release, which decides the
        // drop.
        touch(layer, MotionEvent.ACTION_MOVE, over[0], over[1]);
        touch(layer, MotionEvent.ACTION_UP, over[0], over[1]);
        frame(activity);
    }

    /** The centre of the trash on screen, in the layer's coordinates. */
    private static float[] pointOver(View layer, View trash) {
        int[] layerAt = new int[2], trashAt = new int[2];
        layer.getLocationInWindow(layerAt);
        trash.getLocationInWindow(trashAt);
        // Difference of window positions plus half the trash's size: a layer at (0, 100) and a 40
        // px trash at (140, 500) give (160, 420).
        return new float[]{trashAt[0] - layerAt[0] + trash.getWidth() / 2f,
                trashAt[1] - layerAt[1] + trash.getHeight() / 2f};
    }

    /** A finger can only tap what is on screen. */
    private static void tap(View view) {
        // performClick works on hidden views too, so the visibility check keeps a test from
        // tapping what a user could not.
        assertTrue(view.isShown());
        view.performClick();
    }

    private void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // A single pointer with meta state 0; the shared down time ties this event to the current
        // gesture.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void touch2(View view, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        float[][] xy = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0 and 1 match the pointer index 1 that the callers shift into the
            // action.
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[i][0];
            at[i].y = xy[i][1];
            at[i].pressure = 1;
            at[i].size = 1;
        }
        // Two pointers, meta and button state 0, x and y precision 1, device id 0, edge flags 0,
        // source 0 and flags 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, fingers, at,
                0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Clicks a sticker on the first pack's page of the packs pager. */
    private static void pickSticker(BewoEditActivity activity, int position) {
        frame(activity);
        assertTrue(activity.findViewById(R.id.vpStickers).isShown());
        GridView grid = (GridView) activity.findViewById(R.id.gvStickers);
        assertTrue(grid.getChildAt(position).isShown());
        // The sticker's position is passed as both position and id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        EditorFixture.idle();
    }

    private static View item(RecyclerView list, int position) {
        // Returns only bound items; an unbound position has no holder, and the itemView access
        // then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int transparentPixels(Bitmap bitmap, Img img) {
        int count = 0;
        // Scans the image's bounding box, with its minimum corner truncated to whole pixels.
        for (int x = (int) img.getMinX(); x < img.getMaxX(); x++) {
            for (int y = (int) img.getMinY(); y < img.getMaxY(); y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) == 0) {
                    count++;
                }
            }
        }
        return count;
    }

    private static boolean isRed(int c) {
        return Color.red(c) > 200 && Color.blue(c) < 60;
    }

    private static boolean isBlue(int c) {
        return Color.blue(c) > 200 && Color.red(c) < 60;
    }
}
