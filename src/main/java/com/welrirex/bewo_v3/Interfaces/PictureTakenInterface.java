package com.welrirex.bewo_v3.Interfaces;

/**
 * Told the path of a captured or picked file and its type ("photo", "video", "gallery_photo",
 * "gallery_video").
 */
public interface PictureTakenInterface {

    void onPathReady(String absolutePath, String type);
}
