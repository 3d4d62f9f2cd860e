/*
 * Lets the user choose a transparency by touching or dragging along an alpha-bar image. The touch
 * x becomes an alpha between 102 and 255, reported with x to the host through the edit listener.
 * onAttach sets the listener. onCreateView wires the touch handler, which pauses the video while a
 * finger is down, and a one-shot layout listener that places the cursor once sizes are known. A
 * saved choice is restored by turning the cached alpha back into a position with alphaToPosition,
 * which inverts getAlpha but scales by the activity width rather than the bar width.
 */
package com.welrirex.bewo_v3.Fragments.TabFragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.FacebookSdk;
import com.welrirex.bewo_v3.BewoApplication;
import com.welrirex.bewo_v3.Cache.BewoCache;
import com.welrirex.bewo_v3.Interfaces.BewoEditListener;
import com.welrirex.bewo_v3.MT.MTScreenMetrics;
import com.welrirex.bewo_v3.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class TransparencyFragment extends Fragment {

    private BewoEditListener mListener;
    /**
     * Last alpha from getAlpha, always in [102, 255].
     */
    private int selectedAlpha;
    private ImageView ivAlphaBar;
    private ImageView ivCursor;
    private ViewTreeObserver viewTreeObserver;
    /**
     * Set to true for each new view so the cursor is placed only after that view's first layout.
     */
    private boolean isFirstTime;
    /**
     * Scale-up animation played when the cursor is first placed.
     */
    private Animation animation_enter;

    public TransparencyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transparency, container, false);
        isFirstTime = true;

        // Tracking
        ((BewoApplication) getActivity().getApplication()).trackScreen("Transparency Fragment");

        animation_enter = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(),
                R.anim.fab_scale_up);

        ivAlphaBar = (ImageView) view.findViewById(R.id.ivAlphaBar);
        ivCursor = (ImageView) view.findViewById(R.id.ivAlphaCursor);

        ivAlphaBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // Consuming DOWN keeps MOVE events coming. UP or CANCEL returns false and only
                // resumes the video.
                if(event.getAction()==MotionEvent.ACTION_MOVE||event.getAction()==MotionEvent.ACTION_DOWN){
                    mListener.pauseVideo(true);
                    result = true;

                    // Touch coordinates are compared with the bitmap's pixel size, so they match
                    // only when the bar is drawn unscaled from its top-left. The drawable must be
                    // a BitmapDrawable.
                    Bitmap bmp = ((BitmapDrawable) ivAlphaBar.getDrawable()).getBitmap();
                    int y = (int) event.getY();
                    int x = (int) event.getX();

                    // Touches outside the bitmap are consumed but leave the alpha and the cursor
                    // unchanged.
                    if(y>=bmp.getHeight()||y<0||x>=bmp.getWidth()||x<0){
                        //Do nothing
                    } else {
                        // Only x affects the result. For example, x = 100 on a 400 px bar gives 1
                        // − 0.25 = 0.75, and 102 + 0.75 × 153 = 216.75, which rounds to 217.
                        selectedAlpha = getAlpha(x, bmp.getWidth());
                        setCursorPosition(x);
                        mListener.onAlphaSelected(selectedAlpha, x);
                    }

                } else if (event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
                    mListener.pauseVideo(false);
                }
                return result;
            }
        });

        viewTreeObserver = ivAlphaBar.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(isFirstTime) {
                    isFirstTime = false;

                    // The cached cursor position only decides whether a saved choice exists, with
                    // 0 meaning none. The position itself is rebuilt from the cached alpha.
                    if (BewoCache.getInstance().getAlphaCursorPosition() == 0){

                        setInitialCursorPosition(0);
                    } else {
                        setInitialCursorPosition(alphaToPosition(BewoCache.getInstance().getAlphaSelected()));
                    }
                }
            }
        });

        return view;
    }

    // Maps an alpha in [102, 255] back to a position across the screen width (high alpha on the left)
    private int alphaToPosition(int alpha){
        // Worked example: alpha 217 gives (217 − 102) / 153 ≈ 0.752, and 1 − 0.752 ≈ 0.248 of the
        // width. Alpha 255 maps to 0 and alpha 102 maps to the full width.
        float inversePercentageAlpha = -(((float) (alpha - 102)) / (0xFF - 102) - 1);
        // Multiplies by the activity width from MTScreenMetrics, so it reproduces the touched x
        // only when the bar spans that width. The cast to int truncates.
        return (int) (MTScreenMetrics.getActivityWidth(getContext().getResources()) * inversePercentageAlpha);
    }

    // Maps a position on the bar to an alpha in [102, 255], decreasing from left to right
    private int getAlpha(int x, int width){
        float in = x;
        float max = width;

        float percentageAlpha = in/max;
        percentageAlpha = 1 - percentageAlpha;

        // x = 0 gives 255. The touch check keeps x below the width, so the right-most x is width −
        // 1; on a 400 px bar that gives 102 + 153/400 ≈ 102.4, which rounds to 102.
        int alpha = Math.round(102 + percentageAlpha * (0xFF - 102));

        return alpha;
    }

    public void setCursorPosition(int cursorPosition){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                ivCursor.getLayoutParams();
        // Subtracting half the cursor width centres the cursor on the touch. For example, x = 100
        // with a 40 px cursor gives a left margin of 80.
        lp.setMargins(cursorPosition - ivCursor.getMeasuredWidth()/2, 0, 0, 0);
        ivCursor.setLayoutParams(lp);
        ivCursor.setVisibility(View.VISIBLE);
    }

    public void setInitialCursorPosition(int cursorPosition){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                ivCursor.getLayoutParams();
        if (cursorPosition == 0) {
            // With no saved choice the cursor is centred over the bar: a 400 px bar and a 40 px
            // cursor give 200 − 20 = 180.
            int center = ((ivAlphaBar.getMeasuredWidth() / 2) - ivCursor.getMeasuredWidth() / 2);
            lp.setMargins(center, 0, 0, 0);
        } else {
            // A restored position is centred on the cursor the same way as during a drag.
            lp.setMargins(cursorPosition - ivCursor.getMeasuredWidth() / 2, 0, 0, 0);
        }
        ivCursor.setLayoutParams(lp);
        ivCursor.startAnimation(animation_enter);
        ivCursor.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements BewoEditListener; otherwise it stays
        // null.
        if (context instanceof BewoEditListener){
            mListener = (BewoEditListener) context;
        }
    }
}
