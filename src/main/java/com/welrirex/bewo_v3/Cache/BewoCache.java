/*
 * Holds the state of one editing session in a single object shared across the process. That state
 * covers the captured or picked media file with its type, orientation, camera and preset, and the
 * choices made in the editing tabs: background colour and alpha with their picker positions,
 * filter, pattern, audio names and sticker count. Screens read and write it through getInstance,
 * so whatever one screen sets is what the next one sees. setPhotoTakenParams records the media
 * first, and the type checks rely on filetype holding one of the four type constants. resetCache
 * swaps in a fresh object, so references fetched earlier keep the old values.
 */
package com.welrirex.bewo_v3.Cache;

import android.graphics.Color;

import com.welrirex.bewo_v3.Model.Preset;
import com.welrirex.bewo_v3.MultiTouchView.Img;

import java.util.List;

public class BewoCache {

    //IMAGE TYPES
    public static final String PHOTO_FILE = "photo";
    public static final String VIDEO_FILE = "video";
    public static final String GALLERY_PHOTO = "gallery_photo";
    public static final String GALLERY_VIDEO = "gallery_video";
    /**
     * Created lazily by getInstance and replaced as a whole by resetCache.
     */
    private static BewoCache INSTANCE;
    private String absolutePath;
    private String filetype;
    private int orientation;
    private int cameraType;
    private Preset selectedPreset;
    private int backgroundSelected;
    private int backgroundCursorPostion;

    private int alphaSelected;

    private int alphaCursorPosition;

    private List<Img> wordDesginImgs;

    /**
     * Number of stickers placed; the edit tabs open the sticker picker only while this is 0.
     */
    private int stickersSize;

    private int filterSelectedPosition;

    private int patternSelectedPosition;

    private String audioResName;

    private String audioResSelectedName;

    private int cameraId;

    /**
     * These defaults must match setBackgroundDefaultColor.
     */
    private BewoCache() {
        // Same colour and alpha as setBackgroundDefaultColor, so a fresh cache and a background
        // reset start from the same look.
        this.backgroundSelected = Color.parseColor("#F4F4F4");
        this.alphaSelected = 229;
    }

    public static BewoCache getInstance(){
        if(INSTANCE == null){
            INSTANCE = new BewoCache();
        }
        return INSTANCE;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    /**
     * Records everything about the newly taken or picked media in one call; the editing-tab
     * choices are left untouched and carry over until resetCache.
     */
    public void setPhotoTakenParams(String absolutePath, int cameraType, String filetype, int orientation, Preset selectedPreset) {
        this.absolutePath = absolutePath;
        this.cameraType = cameraType;
        this.filetype = filetype;
        this.orientation = orientation;
        this.selectedPreset = selectedPreset;
    }

    public String getFiletype() {
        return filetype;
    }

    public boolean isVideoFile(){
        // Compares references, not string contents, so filetype must be set from these constants
        // themselves for the check to match.
        return filetype == VIDEO_FILE || filetype == GALLERY_VIDEO;
    }

    public boolean isGalleryFile(){
        return filetype == GALLERY_PHOTO || filetype == GALLERY_VIDEO;
    }

    public boolean isImageFile(){
        return filetype == PHOTO_FILE || filetype == GALLERY_PHOTO;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getCameraType() {
        return cameraType;
    }

    public Preset getSelectedPreset() {
        return selectedPreset;
    }

    public void setWordDesginImgs(List<Img> imgs) {
        this.wordDesginImgs = imgs;
    }

    public void setBackgroundSelected(int color) {
        this.backgroundSelected = color;
    }

    public int getBackgroundCursorPostion() {
        return backgroundCursorPostion;
    }

    public int getAlphaSelected() {
        return alphaSelected;
    }

    public void setAlphaSelected(int alphaSelected) {
        this.alphaSelected = alphaSelected;
    }

    public int getBackgroundSelected() {
        return backgroundSelected;
    }

    /**
     * Sets both in one call so they stay paired; setBackgroundSelected changes the colour alone
     * and leaves the old position in place.
     */
    public void setBackgroundAndCursorPosition(int backgroundSelected, int backgroundCursorPostion) {
        this.backgroundSelected = backgroundSelected;
        this.backgroundCursorPostion = backgroundCursorPostion;
    }

    public void setAlphaAndCursorPosition(int alpha, int alphaCursorPosition) {
        this.alphaSelected = alpha;
        this.alphaCursorPosition = alphaCursorPosition;
    }

    public int getAlphaCursorPosition() {
        return alphaCursorPosition;
    }

    public int stickersSize() {
        return stickersSize;
    }

    public void setStickersSize(int stickersSize) {
        this.stickersSize = stickersSize;
    }

    public void setFilterSelectedPosition(int filterSelectedPosition) {
        this.filterSelectedPosition = filterSelectedPosition;
    }

    public int getFilterSelectedPosition() {
        return filterSelectedPosition;
    }

    public int getPatternSelectedPosition() {
        return this.patternSelectedPosition;
    }

    public void setPatternSelectedPosition(int patternSelectedPosition) {
        this.patternSelectedPosition = patternSelectedPosition;
    }

    public void resetCache() {
        // Replaces the shared object instead of clearing fields: this object and any other
        // reference already held still carry the old values, so callers must call getInstance
        // again afterwards.
        INSTANCE = new BewoCache();
    }

    public void setAudioResName(String audioResName){
        this.audioResName = audioResName;
    }

    public String getAudioResName() {
        return audioResName;
    }

    public void setAudioResSelectedName(String audioResSelectedName) {
        this.audioResSelectedName = audioResSelectedName;
    }

    public String getAudioResSelectedName() {
        return audioResSelectedName;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setFileType(String fileType){
        this.filetype = fileType;
    }

    /**
     * Restores only colour and alpha; the stored picker positions are kept.
     */
    public void setBackgroundDefaultColor(){
        this.backgroundSelected = Color.parseColor("#F4F4F4");
        this.alphaSelected = 229;
    }
}
