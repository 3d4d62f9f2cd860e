/*
 * Shows a captured or picked photo or video under three overlay layers (mask, patterns and
 * stickers) and walks the user through the editing steps, then renders the result to a file. Each
 * step is a fragment placed in bewoEditContainer or tabContainer, and the fragments report back
 * through the overridden listener methods, which update the views and the BewoCache singleton. The
 * toolbar arrows switch between an editing stage and a finish stage, where download and share
 * start SaveImageTask or SaveVideoTask. Those tasks write a JPEG directly, or go through FFmpeg
 * when a video or a sound is involved, and they share the file, videoFile, scaledSrc, audioFile,
 * contentUri and isCreatingBewo fields with onDestroy and the sharing code. onDesignConfirm must
 * run before the finish stage, because it is the method that installs the toolbar listeners.
 */
package com.welrirex.bewo_v3.Activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.welrirex.bewo_v3.BewoApplication;
import com.welrirex.bewo_v3.Cache.BewoCache;
import com.welrirex.bewo_v3.Fragments.AdjustImageFragment;
import com.welrirex.bewo_v3.Fragments.BewoEditFragment;
import com.welrirex.bewo_v3.Fragments.TabFragments.SoundsFragment;
import com.welrirex.bewo_v3.Fragments.TabFragments.StickersFragment;
import com.welrirex.bewo_v3.Fragments.WordsDesignFragment;
import com.welrirex.bewo_v3.Interfaces.BewoEditListener;
import com.welrirex.bewo_v3.Interfaces.ShareCallback;
import com.welrirex.bewo_v3.MT.MTBitmapMerger;
import com.welrirex.bewo_v3.MT.MTScreenMetrics;
import com.welrirex.bewo_v3.MT.MTStringTimeToFloat;
import com.welrirex.bewo_v3.MT.MTTextView;
import com.welrirex.bewo_v3.Model.Preset;
import com.welrirex.bewo_v3.MultiTouchView.Img;
import com.welrirex.bewo_v3.MultiTouchView.MultiTouchController;
import com.welrirex.bewo_v3.MultiTouchView.OnImgTouchListener;
import com.welrirex.bewo_v3.MultiTouchView.PhotoSortrView;
import com.welrirex.bewo_v3.R;
import com.welrirex.bewo_v3.Utils.BewoConstraints;
import com.yqritc.scalablevideoview.ScalableType;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Each overridden callback below, such as onImageAdjusted, onDesignConfirm, onStickerSelected or
 * onSoundSelected, is an entry point that the edit fragments call to apply a choice to the preview
 * and record it in BewoCache.
 */
public class BewoEditActivity extends AppCompatActivity implements BewoEditListener, ShareCallback {
    /**
     * Side length of the square preview and of the rendered output: onCreate sets bewoMakeView's
     * height to it, SaveVideoTask draws an activityWidth by activityWidth overlay, and the FFmpeg
     * crop cuts a square of this size.
     */
    private int activityWidth;
    private int activityHeight;
    private Toolbar toolbar;
    private ImageView ivNavBack;
    private ImageView ivNavFore;
    private GPUImageView ivPhoto;
    private PhotoSortrView ivMask;
    private PhotoSortrView ivPatterns;
    private PhotoSortrView ivStickers;
    private ImageView ivDelete;
    private MTTextView toolbarTitle;
    private FloatingActionButton fabAddSticker;
    private FloatingActionButton fabSelect;
    private LinearLayout llDownloadShare;
    private FloatingActionButton fabShare;
    private FloatingActionButton fabDownload;
    private RelativeLayout rlButtons;
    private RelativeLayout rlMarginReference;

    /**
     * This flag and touchUpAnimation form a pair, so the delete icon's fade-in starts once per
     * gesture and its fade-out once per release, not on every touch event.
     */
    private boolean touchDownAnimation = false;
    private boolean touchUpAnimation = true;
    /**
     * Time of the last multi-touch event, so that releasing the last finger of a pinch within 200
     * ms is not taken as dropping a sticker on the delete icon.
     */
    private long lastMultiTouchMillis;
    /**
     * Sound picked in the sounds tab and not yet confirmed; the empty string means no sound, and
     * picking the same name again clears it.
     */
    private String finalSoundName = "";
    private Preset preset;
    /**
     * Rendered still image: the final JPEG, a temporary JPEG that is later turned into a video, or
     * the PNG overlay mask used for video output.
     */
    private File file;
    /**
     * Intermediate video that the first FFmpeg pass writes, scaled and cropped to the square, and
     * that the second pass reads.
     */
    private File scaledSrc;
    private File videoFile = null;
    private MediaPlayer mediaPlayer;
    /**
     * True while a save task is in progress; onDestroy deletes file and videoFile only when it is
     * still true, so a finished output survives and an unfinished one is removed.
     */
    private boolean isCreatingBewo = true;
    private File audioFile;

    private ViewTreeObserver viewTreeObserver;
    private ScalableVideoView vvRecorded;
    /**
     * URI of the saved output, set by finalizeCreation; once it is non-null, download and share
     * reuse it instead of rendering again.
     */
    private Uri contentUri;
    /**
     * Keeps createSharingBewo from starting a second task while one is running; shareCreatedBewo
     * sets it back to false.
     */
    private boolean saving;

    /**
     * Request code for the share chooser; onActivityResult returns to the camera screen when a
     * result with this code arrives.
     */
    private static final int SEND_REQUEST_CODE = 2810;
    private static final int SHARE_REQUEST_CODE = 3110;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * SaveImageTask shows and dismisses its dialog through this activity field, while
     * SaveVideoTask keeps a progress field of its own.
     */
    public ProgressDialog progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bewo_edit);
        toolbar = (Toolbar) findViewById(R.id.toolbar_bewo_edit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The callback manager and share dialog are created before any view work, because
        // onActivityResult forwards every result to callbackManager.
        setUpFacebookShare();
        ((BewoApplication)getApplication()).trackScreen("Bewo Edit Activity");

        ivPhoto = (GPUImageView) findViewById(R.id.ivPhoto);
        vvRecorded = (ScalableVideoView) findViewById(R.id.vvRecorded);
        ivMask = (PhotoSortrView) findViewById(R.id.ivBackground);
        ivStickers = (PhotoSortrView) findViewById(R.id.ivStickers);
        ivPatterns = (PhotoSortrView) findViewById(R.id.ivPatterns);
        // When a preset is selected, goWordsDesign skips the words design fragment and uses the
        // preset's first crop pattern.
        preset = BewoCache.getInstance().getSelectedPreset();
        ivDelete = (ImageView) findViewById(R.id.deleteImg);
        fabAddSticker = (FloatingActionButton) findViewById(R.id.fabAddSticker);
        fabSelect = (FloatingActionButton) findViewById(R.id.fabSelect);
        llDownloadShare = (LinearLayout) findViewById(R.id.llDownloadShare);
        fabShare = (FloatingActionButton) findViewById(R.id.fabShare);
        fabDownload = (FloatingActionButton) findViewById(R.id.fabDownload);
        rlMarginReference = (RelativeLayout) findViewById(R.id.rlMarginReference);
        rlButtons = (RelativeLayout) findViewById(R.id.rlButtons);
        // The select button stays hidden until at least one sticker exists; onStickerSelected and
        // the delete gesture keep it in step with the sticker count.
        fabSelect.setVisibility(View.GONE);

        fabAddSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are hidden while the sticker picker is open; onBackPressed and the
                // forward arrow show them again when the picker closes.
                v.setVisibility(View.GONE);
                fabSelect.setVisibility(View.GONE);
                StickersFragment stickersFragment = new StickersFragment();
                if (getFragmentManager().getBackStackEntryCount() > 0){
                    getFragmentManager().popBackStackImmediate();
                }
                // The picker goes on the back stack under its class name, and onBackPressed and
                // the forward arrow compare the top entry's name with StickersFragment's class
                // name to find out which tab is open.
                if (findViewById(R.id.tabContainer) != null){
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.enter_from_bottom,R.anim.exit_to_bottom,R.anim.enter_from_bottom,R.anim.exit_to_bottom)
                            .replace(R.id.tabContainer,stickersFragment,stickersFragment.getClass().getName())
                            .addToBackStack(stickersFragment.getClass().getName())
                            .commitAllowingStateLoss();
                }
            }
        });
        fabSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivStickers.selectNextImg();
            }
        });

        // All three layers start with multi-touch off; stickers become movable only once one is
        // added in onStickerSelected.
        ivStickers.setMultiTouchDisabled(true);
        ivPatterns.setMultiTouchDisabled(true);
        ivMask.setMultiTouchDisabled(true);
        ivMask.setDefaultValues();

        setIvStickersListener();

        // Forcing bewoMakeView's height to the activity width makes the composition area a square,
        // which matches the square that the save tasks render.
        activityWidth = MTScreenMetrics.getActivityWidth(getBaseContext().getResources());
        activityHeight = MTScreenMetrics.getActivityHeight(getBaseContext().getResources());
        findViewById(R.id.bewoMakeView).getLayoutParams().height = activityWidth;
        ivNavBack = (ImageView) toolbar.findViewById(R.id.toolbar_left_icon);
        ivNavFore = (ImageView) toolbar.findViewById(R.id.toolbar_right_icon);
        toolbarTitle = (MTTextView) toolbar.findViewById(R.id.toolbar_title);


        // A video skips the photo adjust step and goes straight to words design, while a photo
        // starts in AdjustImageFragment, which later calls onImageAdjusted.
        if (BewoCache.getInstance().isVideoFile()) {
            vvRecorded.setVisibility(View.VISIBLE);
            ivPhoto.setVisibility(View.GONE);
            try {
                vvRecorded.setDataSource(BewoCache.getInstance().getAbsolutePath());
                vvRecorded.setLooping(true);
                // Gallery videos are centered in the crop and recorded ones keep their top edge;
                // createVideo matches this by using a vertical crop offset of 0 for non-gallery
                // files.
                if (BewoCache.getInstance().isGalleryFile()) {
                    vvRecorded.setScalableType(ScalableType.CENTER_CROP);
                } else {
                    vvRecorded.setScalableType(ScalableType.CENTER_TOP_CROP);
                }
                vvRecorded.prepare(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        vvRecorded.start();
                    }
                });

            } catch (IOException e) {
                // If the video can't be loaded, the user sees a toast and the camera activity is
                // started again.
                Toast.makeText(getBaseContext(), "Can't load video", Toast.LENGTH_SHORT).show();
                goPreviousActivity();
            }
            goWordsDesign();

        } else {
            ivPhoto.setVisibility(View.VISIBLE);
            vvRecorded.setVisibility(View.GONE);
            Fragment fragment = new AdjustImageFragment();
            pushFragment(fragment);
            ivNavBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        viewTreeObserver = rlMarginReference.getViewTreeObserver();
        // Runs after the first layout pass, once rlMarginReference and fabDownload have been
        // measured; the listener removes itself so the margin is set only once.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rlMarginReference.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // A bottom margin of half the reference height minus half the button height puts
                // the button row's center on the reference's midline; for example, 200 px and 56
                // px give 100 - 28 = 72 px.
                int layoutHeight = rlMarginReference.getMeasuredHeight()/2 - fabDownload.getMeasuredHeight()/2;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlButtons.getLayoutParams();
                params.setMargins(0,0,0,layoutHeight);
                rlButtons.setLayoutParams(params);
            }
        });
    }

    private void setUpFacebookShare(){
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
    }
    /**
     * With a preset, a blank bitmap of the activity size becomes the mask background and the
     * preset's first crop pattern goes directly to onDesignConfirm as a single shape Img; without
     * one, WordsDesignFragment is shown so the user can build the design.
     */
    private void goWordsDesign() {
        ivNavFore.setVisibility(View.VISIBLE);
        if (preset != null) {
            Bitmap bmp = Bitmap.createBitmap(activityWidth, activityHeight, Bitmap.Config.ARGB_8888);
            ivMask.setBackground(new BitmapDrawable(getResources(), bmp));
            ivMask.setVisibility(View.VISIBLE);
            ArrayList<Img> array = new ArrayList<Img>();
            array.add(new Img(preset.getCropPatterns().get(0).getImageResId(), getResources(), Img.SHAPE, true));
            onDesignConfirm(array);
        } else {
            Fragment wordsDesignFragment = new WordsDesignFragment();
            pushFragment(wordsDesignFragment);
            ivNavBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }
    /**
     * The toolbar has two stages: while ivNavFore is visible the user is editing, and after it is
     * tapped the arrow is hidden and the download and share row appears. The back arrow leaves the
     * activity while editing, and during the finish stage it returns to editing.
     */
    private void setUpToolbarListeners(){
        toolbarTitle.setText("EDIT YOUR BEWO");

        ivNavBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopMediaPlayer();
                if (ivNavFore.getVisibility() == View.VISIBLE){
                    goPreviousActivity();
                }else {
                    // Returning to editing locks the stickers and hides the sticker buttons again,
                    // which undoes what the forward arrow did.
                    setIvStickersMultitouchDisabled(true);
                    setFabVisible(false);
                    ivNavFore.setVisibility(View.VISIBLE);
                    ivNavFore.setEnabled(true);
                    llDownloadShare.setVisibility(View.GONE);
                }

            }
        });

        ivNavFore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setIvStickersMultitouchDisabled(true);
                setFabVisible(false);
                // Closes an open tab before showing the finish row; when the sticker picker is on
                // top, the add button comes back and the select button follows the cached sticker
                // count.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    FragmentManager fm = getSupportFragmentManager();
                    int topIndex = fm.getBackStackEntryCount() - 1;
                    if (topIndex > -1 && fm.getBackStackEntryAt(topIndex).getName().equalsIgnoreCase(StickersFragment.class.getName())) {
                        fabAddSticker.setVisibility(View.VISIBLE);
                        if (BewoCache.getInstance().stickersSize() > 0){
                            fabSelect.setVisibility(View.VISIBLE);
                        }else {
                            fabSelect.setVisibility(View.GONE);
                        }
                        getSupportFragmentManager().popBackStackImmediate();
                    } else if (topIndex > -1 && fm.getBackStackEntryAt(topIndex).getName().equalsIgnoreCase(SoundsFragment.class.getName())) {
                        getSupportFragmentManager().popBackStackImmediate();
                    }
                }
                // Any preview sound is stopped, and the confirmed sound (audioResName) is played
                // from the start so the finish stage plays what will be saved.
                stopMediaPlayer();
                playSelectedSound();

                llDownloadShare.setVisibility(View.VISIBLE);
                // These click listeners are installed again each time the forward arrow is tapped.
                // Download renders only while contentUri is null; after a save it simply returns
                // to the camera.
                fabDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both buttons are disabled at once so a second tap can't start another
                        // render; finalizeCreation leaves them disabled.
                        fabDownload.setEnabled(false);
                        fabShare.setEnabled(false);
                        if (contentUri == null) {
                            if (getFragmentManager().getBackStackEntryCount() > 0) {
                                getFragmentManager().popBackStackImmediate();
                            }
                            setIvStickersMultitouchDisabled(true);
                            createSharingBewo(false);
                        } else {
                            goPreviousActivity();
                        }
                    }
                });
                // Share renders first when nothing has been saved yet, and otherwise opens the
                // chooser on the existing contentUri.
                fabShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fabDownload.setEnabled(false);
                        fabShare.setEnabled(false);
                        if (contentUri == null) {
                            if (getFragmentManager().getBackStackEntryCount() > 0) {
                                getFragmentManager().popBackStackImmediate();
                            }
                            setIvStickersMultitouchDisabled(true);
                            createSharingBewo(true);
                        } else {
                            shareCreatedBewo();
                        }
                    }
                });
                // Hiding and disabling the forward arrow marks the finish stage; onBackPressed and
                // the back arrow check for INVISIBLE or VISIBLE to decide what Back does.
                ivNavFore.setVisibility(View.INVISIBLE);
                ivNavFore.setEnabled(false);
            }
        });
        ivNavFore.setEnabled(true);
    }

    /**
     * Picks the output folder, Pictures/Bewo on mounted external storage and otherwise the cache
     * directory, names the output "BEWO" followed by the current milliseconds, and starts the task
     * that matches the media type. The share flag is passed on so that finalizeCreation knows
     * whether to share or to count a download.
     */
    private void createSharingBewo(boolean share) {
        if (!saving){
            File mediaStorageDir;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                ), "Bewo");
            } else {
                // fall back to the application's cache directory
                mediaStorageDir = getCacheDir();
            }

            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    // A failed mkdirs is only logged; the task then fails when it opens its output
                    // stream in that folder.
                    Log.d("Bewo", "failed to create directory");
                }
            }

            String timeInMillis = String.valueOf(System.currentTimeMillis());
            String filename = "BEWO" + timeInMillis;
            stopMediaPlayer();
            if (BewoCache.getInstance().isVideoFile()){
                // Playback stops before rendering; the video task reads the source file directly
                // with FFmpeg.
                vvRecorded.stop();
                new SaveVideoTask(mediaStorageDir.toString(),filename, share, BewoEditActivity.this).execute();
            }else {
                new SaveImageTask(mediaStorageDir.toString(),filename, share, BewoEditActivity.this).execute();
            }
            // execute runs onPreExecute on this thread before returning, and click handlers run on
            // the same thread, so no second click can get between starting the task and setting
            // this flag.
            saving = true;

        }
    }

    /**
     * Touch handling for the sticker layer: the video pauses while a finger is down and resumes on
     * release. The delete icon fades in during a drag and turns "on" while the finger is over it,
     * and releasing a single finger over the visible icon removes the current sticker.
     */
    private void setIvStickersListener(){
        ivStickers.setOnImgTouchListener(new OnImgTouchListener() {
            @Override
            public void onImgTouch(MultiTouchController.PointInfo currTouchPoint) {
                if (currTouchPoint.isDown()){
                    pauseVideo(true);
                }else {
                    pauseVideo(false);
                }



                if(currTouchPoint.isDown()){
                    if (!touchDownAnimation) {
                        ivDelete.animate().alpha(1f).setStartDelay(100).setDuration(100).setListener(new AnimatorListenerAdapter(){
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                ivDelete.setVisibility(View.VISIBLE);
                            }

                        });
                        touchDownAnimation = true;
                        touchUpAnimation = false;
                    }
                    if (currTouchPoint.isMultiTouch()){
                        // Records the time of each multi-touch event so that the release check
                        // below can ignore the tail end of a pinch.
                        lastMultiTouchMillis = System.currentTimeMillis();
                    }
                    if (isPointOver(currTouchPoint,ivDelete)) {
                        ivDelete.setImageResource(R.drawable.delete_img_on);

                    }else {
                        ivDelete.setImageResource(R.drawable.delete_img_off);
                    }
                }
                else if (!currTouchPoint.isDown() && !currTouchPoint.isMultiTouch()) {
                    // All three checks must hold for a delete: the pinch ended more than 200 ms
                    // ago, the release point is over the icon, and the icon has finished fading
                    // in. For example, a pinch that ends at time t followed by a single-finger
                    // release at t + 150 ms deletes nothing.
                    if (System.currentTimeMillis() - lastMultiTouchMillis > 200 && isPointOver(currTouchPoint, ivDelete) && ivDelete.getVisibility() ==View.VISIBLE){
                        ivStickers.removeCurrentImg();
                        // The remaining sticker count is mirrored into BewoCache, so that other
                        // places can decide whether to show the select button.
                        int ivStickersSize = ivStickers.getmImages().size();
                        BewoCache.getInstance().setStickersSize(ivStickersSize);
                        if (ivStickersSize > 0){
                            fabSelect.setVisibility(View.VISIBLE);
                        }else {
                            fabSelect.setVisibility(View.GONE);
                        }
                    }

                    if (!touchUpAnimation) {
                        ivDelete.animate().alpha(0f).setDuration(100).setListener(new AnimatorListenerAdapter(){
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                ivDelete.setVisibility(View.GONE);
                            }
                        });
                        touchDownAnimation = false;
                        touchUpAnimation = true;
                    }
                }
            }
        });

    }

    /**
     * Touch coordinates come from ivStickers, which sits below the toolbar, so only y is shifted
     * by the toolbar height before the comparison with the icon's bounds. For example, with a 56
     * px toolbar, a touch at y 500 is tested as 556.
     */
    private boolean isPointOver(MultiTouchController.PointInfo currTouchPoint, ImageView ivDelete) {
        float rightImageY = currTouchPoint.getY() + toolbar.getHeight();
        if (currTouchPoint.getX() >= ivDelete.getX() && currTouchPoint.getX() <= ivDelete.getX() + ivDelete.getWidth()
                && rightImageY >= ivDelete.getY() && rightImageY <= ivDelete.getY() + ivDelete.getHeight()){
            return true;
        }
        return false;
    }

    /**
     * Replaces the main step without adding it to the back stack, so Back never returns to an
     * earlier step; only the tabs opened into tabContainer go on the back stack.
     */
    private void pushFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.bewoEditContainer, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
    }

    @Override
    public void onImageAdjusted() {
        // The adjusted photo is decoded again from the cached path into the filter view, and the
        // file type is set to gallery_photo before moving on to words design.
        ivPhoto.setImage(BitmapFactory.decodeFile(BewoCache.getInstance().getAbsolutePath()));
        BewoCache.getInstance().setFileType("gallery_photo");
        goWordsDesign();
    }


    @Override
    public void onDesignConfirm( ArrayList<Img> imgs) {
        BewoCache.getInstance().setWordDesginImgs(imgs);
        ivMask.setVisibility(View.VISIBLE);
        ivMask.setmImages(imgs);
        ivMask.loadImages(getBaseContext());
        ivMask.setSelectNextImg(false);
        ivPatterns.setmImages(imgs);
        ivPatterns.loadImages(getBaseContext());
        BewoEditFragment bewoEditFragment = new BewoEditFragment();
        pushFragment(bewoEditFragment);
        setUpToolbarListeners();
    }

    @Override
    public void onBackgroundColorSelected(int color, int cursorPosition) {
        BewoCache.getInstance().setBackgroundAndCursorPosition(color,cursorPosition);
        ivMask.setSelectedBackgroundColor(color);
    }

    @Override
    public void onAlphaSelected(int alpha, int cursorPosition) {
        BewoCache.getInstance().setAlphaAndCursorPosition(alpha,cursorPosition);
        ivMask.setSelectedAlpha(alpha);
    }

    @Override
    public void onStickerSelected(int resId) {
        setIvStickersMultitouchDisabled(false);
        fabAddSticker.setVisibility(View.VISIBLE);
        ivStickers.addImage(getBaseContext(),resId);
        BewoCache.getInstance().setStickersSize(ivStickers.getmImages().size());

        onBackPressed();
    }

    @Override
    public void onFilterSelected(int position) {
        BewoCache.getInstance().setFilterSelectedPosition(position);

        String filterPath = BewoConstraints.getInstance().getFilterAt(position);
        if (! filterPath.equals("inkwell")){
            GPUImageToneCurveFilter actualfilter = new GPUImageToneCurveFilter();
            InputStream is;
            try {
                is = getAssets().open(filterPath);
                actualfilter.setFromCurveFileInputStream(is);
                is.close();
                ivPhoto.setFilter(actualfilter);
            } catch (IOException e) {

            }
        }else {
            ivPhoto.setFilter(new GPUImageGrayscaleFilter());
        }

    }

    @Override
    public void onPatternSelected(int resId, int position) {
        BewoCache.getInstance().setPatternSelectedPosition(position);
        if(resId == 0){
            ivPatterns.setVisibility(View.INVISIBLE);
            ivPatterns.invalidate();
        }
        else{
            ivPatterns.setSelectedPattern(resId);
            ivPatterns.setVisibility(View.VISIBLE);
            ivPatterns.invalidate();
        }
    }

    @Override
    public void setIvStickersMultitouchDisabled(boolean disable) {
        ivStickers.setMultiTouchDisabled(disable);
        ivStickers.setSelectNextImg(!disable);
    }

    @Override
    public void setFabVisible(boolean visible) {
        if (visible){
            fabAddSticker.setVisibility(View.VISIBLE);
            fabSelect.setVisibility(View.VISIBLE);
        }else {
            fabAddSticker.setVisibility(View.GONE);
            fabSelect.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSoundSelected(String resName) {
        stopMediaPlayer();
        if (finalSoundName.equalsIgnoreCase(resName)) {
            finalSoundName = "";
            BewoCache.getInstance().setAudioResSelectedName(null);
        }else {
            finalSoundName = resName;
            BewoCache.getInstance().setAudioResSelectedName(resName);
            playAudio(resName);
        }
        FragmentManager fm = getSupportFragmentManager();
        int topIndex = fm.getBackStackEntryCount() -1;
        if (topIndex > -1 && fm.getBackStackEntryAt(topIndex).getName().equalsIgnoreCase(SoundsFragment.class.getName())) {
            SoundsFragment soundsFragment = (SoundsFragment) fm.findFragmentByTag(fm.getBackStackEntryAt(topIndex).getName());
            soundsFragment.refreshPagesData();
        }
    }
    @Override
    public void onSoundConfirm(){
        stopMediaPlayer();
        if (finalSoundName.equalsIgnoreCase("")){
            BewoCache.getInstance().setAudioResName(null);
        }else {
            BewoCache.getInstance().setAudioResName(finalSoundName);
        }
        onBackPressed();
    }

    @Override
    public void playSelectedSound(){
        String resName = BewoCache.getInstance().getAudioResName();
        if (resName!= null){
            playAudio(resName);
        }
    }

    @Override
    public void pauseVideo(boolean pause){
        // The vvRecorded null check covers onDestroy, which sets the field to null for video
        // files.
        if (BewoCache.getInstance().isVideoFile() && vvRecorded != null){
            if (pause){
                vvRecorded.pause();
            } else {
                vvRecorded.start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        stopMediaPlayer();
        if (toolbarTitle.getText().toString().equalsIgnoreCase("ADJUST YOUR PHOTO")){
            goPreviousActivity();
        }else {
            if (ivNavFore.getVisibility() == View.INVISIBLE){
                setIvStickersMultitouchDisabled(true);
                setFabVisible(false);
                ivNavFore.setVisibility(View.VISIBLE);
                ivNavFore.setEnabled(true);
                llDownloadShare.setVisibility(View.GONE);
            } else  {
                FragmentManager fm = getSupportFragmentManager();
                int topIndex = fm.getBackStackEntryCount() -1;
                if (topIndex > -1  && fm.getBackStackEntryAt(topIndex).getName().equalsIgnoreCase(StickersFragment.class.getName())) {
                    super.onBackPressed();
                    fabAddSticker.setVisibility(View.VISIBLE);
                    if (BewoCache.getInstance().stickersSize() > 0){
                        fabSelect.setVisibility(View.VISIBLE);
                    }else {
                        fabSelect.setVisibility(View.GONE);
                    }
                }else if (topIndex > -1 && fm.getBackStackEntryAt(topIndex).getName().equalsIgnoreCase(SoundsFragment.class.getName())) {
                    super.onBackPressed();
                } else {
                    goPreviousActivity();
                }

            }
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // The video pauses here, and onResume restarts it from the beginning.
        if(BewoCache.getInstance().isVideoFile()){
            vvRecorded.pause();
        }
        stopMediaPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ivMask.unloadImages();
        ivPatterns.unloadImages();
        ivStickers.unloadImages();


        ivMask = null;
        ivPatterns = null;
        ivStickers = null;

        if(BewoCache.getInstance().isVideoFile()){
            vvRecorded.stop();
            vvRecorded = null;
        }
        deleteTempFilesIfNecessary(new File[]{new File(BewoCache.getInstance().getAbsolutePath()),scaledSrc,audioFile});
        if (isCreatingBewo)
            deleteTempFilesIfNecessary(new File[]{file,videoFile});
        BewoCache.getInstance().resetCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (BewoCache.getInstance().isVideoFile()) {
            // Seeking to 0 makes the preview restart from the beginning after every pause.
            vvRecorded.seekTo(0);
            vvRecorded.start();
        }
    }

    /**
     * Looks up the raw resource by its name and starts a new player; callers stop the previous
     * player first, so the field holds only one player at a time.
     */
    private void playAudio(String resName){
        int audioResId = this.getResources().getIdentifier(resName, "raw", getPackageName());
        mediaPlayer = MediaPlayer.create(this, audioResId);
        mediaPlayer.start();
    }

    private void stopMediaPlayer(){
        // A finished player is released too, so none is left behind when another one starts.
        if (mediaPlayer!= null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onShare(FacebookCallback<Sharer.Result> facebookCallback, String trackName) {
        if (callbackManager != null && shareDialog != null){

            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.welrirex.bewo_v3"))
                        .setImageUrl(Uri.parse("http://images.example/uploads/Share.png"))
                        .build();
                shareDialog.registerCallback(callbackManager,facebookCallback);
                shareDialog.show(linkContent);
            }
        }
        ((BewoApplication)getApplication()).trackEvent("ui_action", "share_unlock", trackName);
    }
    /**
     * Finishes this screen and starts a new camera activity, which is how every exit path returns
     * the user to capture.
     */
    private void goPreviousActivity(){
        finish();
        Intent intent = new Intent(this, CameraActivity.class);
        startActivity(intent);
    }


    /**
     * Null entries are skipped, because several of the temporary fields stay null on paths that
     * never create them; each file's media index entry is removed before the file itself.
     */
    public void deleteTempFilesIfNecessary(File[] filesToDelete){
        for (File file : filesToDelete){
            if (file == null)
                continue;
            deleteFileFromMediaStore(getContentResolver(),file);
            file.delete();
        }
    }

    /**
     * Deletes the index rows whose data path equals the canonical path. If none match and the
     * absolute path differs, for example because of a symbolic link, the absolute path is tried as
     * well.
     */
    private void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.MediaColumns.DATA + "=?", new String[] { canonicalPath });
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.MediaColumns.DATA + "=?", new String[] { absolutePath });
            }
        }
    }

    private void shareCreatedBewo() {
        // Resetting saving here allows a later render; shares of an existing contentUri also pass
        // through here.
        saving = false;
        trackShare();
        Intent share = new Intent(
                Intent.ACTION_SEND);
        // Outputs with sound and video outputs are MP4 files, so those are shared as video and
        // everything else as an image.
        if (BewoCache.getInstance().getAudioResName() != null ||  BewoCache.getInstance().isVideoFile())
            share.setType("video/*");
        else
            share.setType("image/*");

        share.putExtra(Intent.EXTRA_STREAM, contentUri);
        share.putExtra(Intent.EXTRA_TEXT,"#Bewo");
        // When the chooser returns, onActivityResult sees SEND_REQUEST_CODE and goes back to the
        // camera.
        startActivityForResult(Intent.createChooser(share, "Share via"),SEND_REQUEST_CODE);
    }

    private void trackShare() {
        ((BewoApplication)getApplication()).trackEvent("ui_action", "share_bewo","Share Clicked");
        if (BewoCache.getInstance().getAudioResName() != null)
            ((BewoApplication)getApplication()).trackEvent("ui_action", "share_bewo","Photo + Sound Bewo");
        else if (BewoCache.getInstance().isVideoFile())
            ((BewoApplication)getApplication()).trackEvent("ui_action", "share_bewo","Video Bewo");
        else
            ((BewoApplication)getApplication()).trackEvent("ui_action", "share_bewo","Photo Bewo");
    }

    /**
     * Sends the generic save event and one event for the output kind, then returns to the camera,
     * which ends the download flow.
     */
    private void trackDownload() {
        ((BewoApplication)getApplication()).trackEvent("ui_action", "save_bewo","Save Clicked");
        if (BewoCache.getInstance().getAudioResName() != null)
            ((BewoApplication)getApplication()).trackEvent("ui_action", "save_bewo","Photo + Sound Bewo");
        else if (BewoCache.getInstance().isVideoFile())
            ((BewoApplication)getApplication()).trackEvent("ui_action", "save_bewo","Video Bewo");
        else
            ((BewoApplication)getApplication()).trackEvent("ui_action", "save_bewo","Photo Bewo");
        goPreviousActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share callback manager, so the share dialog's result
        // reaches the callback registered in onShare.
        callbackManager.onActivityResult(requestCode,resultCode,data);
        if (SEND_REQUEST_CODE == requestCode){
            goPreviousActivity();
        }
    }

    /**
     * Renders a video output in stages: onPreExecute captures the overlay on the UI thread,
     * doInBackground writes it as a PNG, and onPostExecute runs two FFmpeg passes. The first pass
     * scales and crops the source into scaledSrc, and the second places the mask over it to
     * produce videoFile.
     */
    public class SaveVideoTask extends AsyncTask<Void,Void,Boolean> {
        String filePath;
        String fileName;
        private Bitmap bitmap;
        private FrameLayout frameLayout;
        boolean haveToShare;
        Context context;
        public ProgressDialog progress;
        public SaveVideoTask(String path, String name, boolean share, Context context){
            filePath = path;
            fileName = name;
            haveToShare = share;
            this.context = context;
            // Marks the creation as in progress at construction time, so onDestroy removes partial
            // outputs if the activity closes mid-render.
            isCreatingBewo = true;
        }
        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(context, "Saving...",
                    "Please wait");
            // The sign view is made visible before the drawing cache is taken, so it becomes part
            // of the overlay.
            ImageView ivSign = (ImageView) findViewById(R.id.ivBewoSign);
            ivSign.setVisibility(View.VISIBLE);
            frameLayout = (FrameLayout) findViewById(R.id.bewoMakeView);
            frameLayout.setDrawingCacheEnabled(true);
            // The overlay starts fully transparent, so areas with no overlay stay transparent in
            // the PNG and the video shows through them in the second pass.
            bitmap = Bitmap.createBitmap(activityWidth, activityWidth, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.TRANSPARENT);
            MTBitmapMerger.combineBitmaps(bitmap, frameLayout.getDrawingCache());
            frameLayout.setDrawingCacheEnabled(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // All three names are created here and used later by onPostExecute, the FFmpeg
            // callbacks and onDestroy; the two temporary names use the current milliseconds to
            // stay distinct.
            file = new File(filePath, "mask"+ String.valueOf(System.currentTimeMillis()) + ".png");
            scaledSrc = new File(filePath,"scaledSrc"+String.valueOf(System.currentTimeMillis()) +".mp4");
            videoFile = new File(filePath, fileName   +".mp4");
            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                // PNG keeps the alpha channel that the overlay pass needs; Bitmap.compress ignores
                // the quality value for PNG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                outputStream.flush();
                outputStream.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d("Bewo", "onPostExecute SaveVideoTask");
            bitmap.recycle();
            bitmap = null;
            createVideo(BewoCache.getInstance().getAbsolutePath(),file.getAbsolutePath(),videoFile.getAbsolutePath());

        }

        /**
         * Reads the source's rotation and size, computes a scale that covers an activityWidth
         * square, and builds a crop of that square. It then runs the first FFmpeg pass, whose
         * success handler starts makeVideoWithMask.
         */
        private void createVideo(String srcVideoPath, final String imagePath, final String dstVideoPath){


            final FFmpeg ffmpeg = FFmpeg.getInstance(getBaseContext());
            try {
                // The load result is not waited on; a failure is only logged, and any real problem
                // shows up as an exception or a failure callback from execute.
                ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                    @Override
                    public void onStart() {}

                    @Override
                    public void onFailure() {
                        Crashlytics.logException(new Throwable("NDK failure"));
                    }

                    @Override
                    public void onSuccess() {}

                    @Override
                    public void onFinish() {}
                });

                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(srcVideoPath);
                int rotation = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                int height = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                int width = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                metaRetriever.release();

                // For rotations of 90 or 270 degrees the displayed frame is the stored frame
                // turned on its side, so width and height are swapped. For example, 1920x1080 with
                // rotation 90 becomes 1080 wide by 1920 tall.
                if (rotation % 180 != 0) {
                    int aux = width;
                    width = height;
                    height = aux;
                }

                // The larger ratio is used so that both sides reach at least activityWidth. For
                // example, with activityWidth 1080 and a 1080x1920 frame, the ratios are 1.0 and
                // 0.5625, which gives a scale of 1080x1920.
                float widthRatio = (float) activityWidth / (float) width;
                float heightRatio = (float) activityWidth / (float) height;
                int scaledHeight, scaledWidth;
                if (widthRatio > heightRatio) {
                    scaledHeight = (int) (height * widthRatio);
                    scaledWidth = activityWidth;
                } else {
                    scaledHeight = activityWidth;
                    scaledWidth = (int) (width * heightRatio);
                }
                // scale to cover a square of activityWidth, then crop that square
                String scale = ("scale=" + String.valueOf(scaledWidth) + ":" + String.valueOf(scaledHeight));
                String crop;
                // Gallery videos are cropped from the vertical center, giving a y offset of (1920
                // - 1080) / 2 = 420 in the example above; recorded videos keep the top with a y
                // offset of 0, which matches the CENTER_TOP_CROP preview.
                if (BewoCache.getInstance().isGalleryFile()){
                    crop = (",crop=" +
                            String.valueOf(activityWidth) + ":" +
                            String.valueOf(activityWidth) + ":" +
                            String.valueOf(Math.abs(Math.round((scaledWidth - activityWidth)/2))) + ":" +
                            String.valueOf(Math.abs(Math.round((scaledHeight - activityWidth)/2))));
                }else {
                    crop = (",crop=" +
                            String.valueOf(activityWidth) + ":" +
                            String.valueOf(activityWidth) + ":" +
                            String.valueOf(Math.abs(Math.round((scaledWidth - activityWidth)/2))) + ":" + "0");
                }


                // Re-encodes with H.264 baseline at 5000k using the fastest preset; the output
                // goes to scaledSrc, which is the input of the second pass.
                String [] cmdR = new String[]{"-i",srcVideoPath,"-filter_complex",
                        scale + crop,
                        "-c:v","libx264","-preset","ultrafast","-fastfirstpass","1","-threads","0","-thread_type","frame","-b:v","5000k","-profile:v","baseline",
                        scaledSrc.getAbsolutePath()};

                // A one-element array lets the anonymous handler update the longest duration seen
                // in the log output.
                final float[] duration = {0};
                // Matches the "Duration: HH:MM:SS.xx" line that FFmpeg prints for the input, and
                // the "time=HH:MM:SS.xx" progress lines that follow.
                final Pattern durationPattern = Pattern.compile("Duration: [0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{2}");

                final Pattern progressPattern = Pattern.compile("time=[0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{2}");
                ffmpeg.execute(cmdR, new FFmpegExecuteResponseHandler() {

                    @Override
                    public void onSuccess(String message) {
                        // The mask pass begins only after the first pass has written scaledSrc.
                        makeVideoWithMask(imagePath,dstVideoPath,ffmpeg);
                    }

                    @Override
                    public void onProgress(String message) {
                        Matcher m = durationPattern.matcher(message);
                        if (m.find()){
                            String time = m.group(0);
                            if (time != null){
                                float newTime = MTStringTimeToFloat.stringToSeconds(time,": ");
                                if(newTime > duration[0]){
                                    duration[0] = newTime;
                                }
                            }
                        }else {
                            m = progressPattern.matcher(message);
                            if (m.find()){
                                String time = m.group(0);
                                if (time != null){
                                    float progressTime = MTStringTimeToFloat.stringToSeconds(time,"=");
                                    if (duration[0] > 0 && progressTime > 0){
                                        // The first pass fills the first half of the progress bar.
                                        // For example, 4 s of a 10 s video shows 20%, and values
                                        // above 50 are capped at 50.
                                        int progressPercent = (int)(50*progressTime/duration[0]);
                                        if (progressPercent > 50){
                                            progressPercent = 50;
                                        }
                                        progress.setMessage("Making Bewo: " + String.valueOf(progressPercent) + "%");
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        Crashlytics.logException(new Throwable("NDK: "+message));
                        Toast.makeText(context,"Error ocurred", Toast.LENGTH_SHORT).show();
                        // Any FFmpeg failure ends the creation with a toast and a return to the
                        // camera.
                        goPreviousActivity();
                    }

                    @Override
                    public void onStart() {
                        Log.d("VideoDeb", "Started 1");
                    }

                    @Override
                    public void onFinish() {
                        Log.d("VideoDeb", "Finished 1");
                    }
                });
            } catch (FFmpegNotSupportedException e) {
                Crashlytics.logException(e);
                Toast.makeText(context,"Error ocurred", Toast.LENGTH_SHORT).show();
                goPreviousActivity();
            } catch (FFmpegCommandAlreadyRunningException e) {
                Crashlytics.logException(e);
                Toast.makeText(context,"Error ocurred", Toast.LENGTH_SHORT).show();
                goPreviousActivity();
            } catch (IOException e) {
                Crashlytics.logException(e);
                Toast.makeText(context,"Error ocurred", Toast.LENGTH_SHORT).show();
                goPreviousActivity();
            }
        }

        /**
         * Second pass: overlays the PNG at x 0, aligned to the bottom edge of the scaled video,
         * and sets a 1:1 display aspect ratio before writing the final MP4.
         */
        private void makeVideoWithMask(String imagePath, final String dstVideoPath, FFmpeg ffmpeg) {
            String [] cmd =
                    new String[]{
                            "-i",scaledSrc.getAbsolutePath(),
                            "-i",imagePath,

                            "-filter_complex","overlay=0:main_h-overlay_h-0,setdar=ratio=1/1",

                            "-c:v","libx264","-preset","ultrafast",
                            "-b:v","5000k","-profile:v","baseline",
                            dstVideoPath};

            final float[] duration = {0};
            final Pattern durationPattern = Pattern.compile("Duration: [0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{2}");

            final Pattern progressPattern = Pattern.compile("time=[0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{2}");
            try {
                ffmpeg.execute(cmd,new FFmpegExecuteResponseHandler() {
                    @Override
                    public void onSuccess(String message) {
                        progress.setMessage("Completed");
                        // Once the final video exists, the mask PNG and the intermediate video are
                        // deleted, and finalizeCreation publishes the output.
                        deleteTempFilesIfNecessary(new File[]{file, scaledSrc});
                        finalizeCreation(videoFile);
                    }

                    @Override
                    public void onProgress(String message) {
                        Matcher m = durationPattern.matcher(message);
                        if (m.find()){
                            String time = m.group(0);
                            if (time != null){
                                float newTime = MTStringTimeToFloat.stringToSeconds(time,": ");
                                if(newTime > duration[0]){
                                    duration[0] = newTime;
                                }
                            }
                        }else {
                            m = progressPattern.matcher(message);
                            if (m.find()){
                                String time = m.group(0);
                                if (time != null){
                                    float progressTime = MTStringTimeToFloat.stringToSeconds(time,"=");
                                    if (duration[0] > 0 && progressTime > 0){
                                        // The second pass fills the other half of the progress
                                        // bar. For example, 4 s of a 10 s video shows 50 + 20 =
                                        // 70%, capped at 100.
                                        int progressPercent = (int)(50+50*progressTime/duration[0]);
                                        if (progressPercent > 100){
                                            progressPercent = 100;
                                        }
                                        progress.setMessage("Making Bewo: " + String.valueOf(progressPercent) + "%");
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        Crashlytics.logException(new Throwable("NDK: "+message));
                        Toast.makeText(context,"Error ocurred", Toast.LENGTH_SHORT).show();
                        goPreviousActivity();
                    }

                    @Override
                    public void onStart() {
                        Log.d("VideoDeb", "Started 2");
                    }

                    @Override
                    public void onFinish() {
                        Log.d("VideoDeb", "Finished 2");
                    }
                });
            } catch (FFmpegCommandAlreadyRunningException e) {
                Crashlytics.logException(e);
                Toast.makeText(context,"Error ocurred", Toast.LENGTH_SHORT).show();
                goPreviousActivity();
            }
        }

        /**
         * Broadcasts a media scan so the new file appears in the gallery, and stores its URI in
         * contentUri so the buttons reuse it. It then either shares or records a download;
         * clearing isCreatingBewo keeps onDestroy from deleting the finished output.
         */
        public void finalizeCreation(File file){
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);

            if(haveToShare){
                shareCreatedBewo();
            }else {
                trackDownload();
            }
            fabDownload.setEnabled(false);
            fabShare.setEnabled(false);
            progress.dismiss();
            isCreatingBewo = false;
        }
    }



    /**
     * Renders a photo output: onPreExecute takes the filtered photo and combines it with the
     * overlay's drawing cache. Without a sound, that bitmap becomes the final JPEG; with a sound,
     * it is saved as a temporary JPEG, the sound is copied out of the raw resources, and FFmpeg
     * turns both into an MP4.
     */
    public class SaveImageTask extends AsyncTask<Bitmap,Void,Boolean> {

        String filePath;
        String fileName;
        private Bitmap bitmap;
        private FrameLayout frameLayout;
        boolean haveToShare;
        Context context;
        public SaveImageTask(String path, String name, boolean share, Context context){
            filePath = path;
            fileName = name;
            haveToShare = share;
            this.context = context;
            // As in SaveVideoTask, marking the creation at construction lets onDestroy remove
            // partial outputs.
            isCreatingBewo = true;
        }
        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(context, "Saving...",
                    "Please wait");
            ImageView ivSign = (ImageView) findViewById(R.id.ivBewoSign);
            ivSign.setVisibility(View.VISIBLE);
            frameLayout = (FrameLayout) findViewById(R.id.bewoMakeView);
            frameLayout.setDrawingCacheEnabled(true);
            // The base is the photo with the current filter applied; MTBitmapMerger.combineBitmaps
            // receives it together with bewoMakeView's drawing cache, which was captured after the
            // sign became visible.
            bitmap = ivPhoto.getGPUImage().getBitmapWithFilterApplied();
            MTBitmapMerger.combineBitmaps(bitmap, frameLayout.getDrawingCache());
            frameLayout.setDrawingCacheEnabled(false);
        }

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            int audioResId = -1;
            // Without a sound, the JPEG itself is the output and is named fileName. With a sound,
            // the JPEG is temporary and the MP4 takes fileName.
            if (BewoCache.getInstance().getAudioResName() == null){
                file = new File(filePath, fileName   +".jpg");
            }else {
                file = new File(filePath, "tempImg"+ String.valueOf(System.currentTimeMillis()) + ".jpg");
                videoFile = new File(filePath, fileName   +".mp4");
                audioResId = getResources().getIdentifier(BewoCache.getInstance().getAudioResName(), "raw", getPackageName());
            }
            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                outputStream.flush();
                outputStream.close();
                // -1 marks the no-sound case; otherwise the raw sound is copied to a temporary
                // .aac file next to the image.
                if (audioResId != -1){
                    audioFile = new File(filePath,"audioTemp"+ String.valueOf(System.currentTimeMillis()) +".aac");
                    getAudioFilePath(audioFile,audioResId);
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d("Bewo", "onPostExecute SaveImageTask");
            bitmap.recycle();
            bitmap = null;
            // A failed write ends the creation. A non-null videoFile chooses the audio and video
            // path, and the plain image path goes straight to finalizeCreation.
            if (!result) {
                Toast.makeText(context,"Error ocurred", Toast.LENGTH_SHORT).show();
                goPreviousActivity();
            } else if (videoFile != null) {
                createAudioVideo(audioFile.getAbsolutePath(),file.getAbsolutePath(),videoFile.getAbsolutePath());
            }else{
                finalizeCreation(file);
            }

        }

        /**
         * Same steps as SaveVideoTask.finalizeCreation: media scan, contentUri, share or download,
         * and clearing isCreatingBewo so onDestroy keeps the output.
         */
        public void finalizeCreation(File file){
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);

            if(haveToShare){
                shareCreatedBewo();
            }else {
                trackDownload();
            }

            fabDownload.setEnabled(false);
            fabShare.setEnabled(false);
            isCreatingBewo = false;
            progress.dismiss();

        }

        /**
         * Copies a raw resource into dst in 1024-byte chunks and returns dst's absolute path; the
         * finally block closes both streams even when a read or write throws.
         */
        public String getAudioFilePath(File dst,int audioResId) throws IOException {
            InputStream in = getResources().openRawResource(audioResId);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(dst);
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the stream, so the loop stops once no more bytes
                // arrive.
                while ((len = in.read(buf))>0){
                    out.write(buf,0,len);
                }
                out.flush();
            } finally {
                in.close();
                if (out != null)
                    out.close();
            }

            dst.createNewFile();

            return dst.getAbsolutePath();
        }

        private void createAudioVideo(String audioPath, String imagePath, final String videoPath){
            FFmpeg ffmpeg = FFmpeg.getInstance(getBaseContext());
            try {
                ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                    @Override
                    public void onStart() {}

                    @Override
                    public void onFailure() {
                        Crashlytics.logException(new Throwable("NDK failure"));
                    }

                    @Override
                    public void onSuccess() {}

                    @Override
                    public void onFinish() {}
                });

                // Loops the single image as video frames, encodes it with the still-image tuning,
                // adds the audio as AAC at 128k, and stops at the shorter input, which is the
                // audio. yuv420p is the pixel format that baseline H.264 players expect.
                String [] cmd = new String[]{
                        "-loop","1",
                        "-i",imagePath,
                        "-i",audioPath,
                        "-c:v","libx264","-preset","ultrafast","-tune","stillimage",
                        "-b:v","5000k","-profile:v","baseline",
                        "-vf","setdar=ratio=1/1",
                        "-c:a", "aac",
                        "-b:a","128k",
                        "-pix_fmt", "yuv420p",
                        "-shortest", videoPath};



                final float[] duration = {0};
                final Pattern durationPattern = Pattern.compile("Duration: [0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{2}");

                final Pattern progressPattern = Pattern.compile("time=[0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{2}");
                ffmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                    @Override
                    public void onSuccess(String message) {
                        Log.d("Bewo","onSuccess");
                        progress.setMessage("Completed");
                        // After the MP4 is written, the temporary audio and the temporary JPEG are
                        // deleted and the video is published.
                        deleteTempFilesIfNecessary(new File[]{audioFile, file});
                        finalizeCreation(videoFile);
                    }

                    @Override
                    public void onProgress(String message) {
                        Matcher m = durationPattern.matcher(message);
                        if (m.find()){
                            String time = m.group(0);
                            if (time != null){
                                float newTime = MTStringTimeToFloat.stringToSeconds(time,": ");
                                if(newTime > duration[0]){
                                    duration[0] = newTime;
                                }
                            }
                        }else {
                            m = progressPattern.matcher(message);
                            if (m.find()){
                                String time = m.group(0);
                                if (time != null){
                                    float progressTime = MTStringTimeToFloat.stringToSeconds(time,"=");
                                    if (duration[0] > 0 && progressTime > 0){
                                        // This path has only one FFmpeg pass, so progress covers
                                        // the full 0–100%. For example, 3 s of a 12 s sound shows
                                        // 25%.
                                        int progressPercent = (int)(100*progressTime/duration[0]);
                                        if (progressPercent > 100){
                                            progressPercent = 100;
                                        }
                                        progress.setMessage("Making Bewo: " + String.valueOf(progressPercent) + "%");
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        Log.d("Bewo","onFailure");
                        Crashlytics.logException(new Throwable("NDK: " + message));
                        Toast.makeText(context,"Error ocurred", Toast.LENGTH_SHORT).show();
                        // A failure of the audio and video pass ends the creation with a toast and
                        // a return to the camera.
                        goPreviousActivity();
                    }

                    @Override
                    public void onStart() {
                        Log.d("Bewo","onStart");
                    }

                    @Override
                    public void onFinish()
                    {
                        Log.d("Bewo","onFinish");
                    }
                });
            } catch (FFmpegNotSupportedException e) {
                Crashlytics.logException(e);
                Toast.makeText(context,"Error ocurred", Toast.LENGTH_SHORT).show();
                goPreviousActivity();
            } catch (FFmpegCommandAlreadyRunningException e) {
                Crashlytics.logException(e);
                Toast.makeText(context,"Error ocurred", Toast.LENGTH_SHORT).show();
                goPreviousActivity();
            }
        }
    }

}
