/*
 * Declares the callbacks the editor's pieces use to report choices back. FilterFragment, for
 * example, takes its host activity as this listener in onAttach and hands it to FiltersAdapter, so
 * a host that does not implement it leaves null.
 */
package com.welrirex.bewo_v3.Interfaces;

import com.welrirex.bewo_v3.MultiTouchView.Img;

import java.util.ArrayList;

/**
 * Implemented by the editor activity; the editor's fragments and adapters report to it.
 */
public interface BewoEditListener {

    void pauseVideo(boolean pause);

    void onBackgroundColorSelected(int color, int cursorPosition);

    void onAlphaSelected(int alpha, int cursorPosition);

    void onStickerSelected(int resId);

    void onFilterSelected(int position);

    void onPatternSelected(int resId, int position);

    void onSoundSelected(String resName);

    void onSoundConfirm();

    void playSelectedSound();

    void setIvStickersMultitouchDisabled(boolean disable);

    void setFabVisible(boolean visible);

    void onImageAdjusted();

    void onDesignConfirm(ArrayList<Img> imgs);
}
