/*
 * Lets the user pick a background colour by touching or dragging across a colour-bar image. It
 * reads the touched pixel and reports it to the hosting activity through the edit listener.
 * onAttach sets the listener, and onCreateView wires a touch handler and a one-shot layout
 * listener. While a finger is down the video is paused, and each in-bounds touch moves the cursor
 * image to the touch x and sends the opaque colour with that x. After the first layout pass the
 * cursor is placed from the cached position, or centred when the cache holds 0.
 */
package com.welrirex.bewo_v3.Fragments.TabFragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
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
import com.welrirex.bewo_v3.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class BackgroundFragment extends Fragment {

    private ImageView ivColorBar;
    private ImageView ivColorCursor;

    private BewoEditListener mListener;
    /**
     * Last colour read from the bar, always rebuilt with full opacity.
     */
    private int selectedColor;
    private ViewTreeObserver viewTreeObserver;
    /**
     * Set to true for each newly created view so the layout callback places the cursor only once.
     */
    private boolean isFirstTime;
    /**
     * Scale-up animation played when the cursor first appears.
     */
    private Animation animation_enter;

    public BackgroundFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_background, container, false);
        isFirstTime = true;

        // Tracking
        ((BewoApplication) getActivity().getApplication()).trackScreen("Background Fragment");



        animation_enter = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(),
                R.anim.fab_scale_up);

        ivColorBar = (ImageView) view.findViewById(R.id.ivColorBar);
        ivColorCursor = (ImageView) view.findViewById(R.id.ivColorCursor);

        // Consuming DOWN is what keeps MOVE events arriving. UP or CANCEL return false and only
        // resume the video.
        ivColorBar.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if(event.getAction()==MotionEvent.ACTION_MOVE||event.getAction()==MotionEvent.ACTION_DOWN){


                    mListener.pauseVideo(true);
                    result = true;

                    // The touch x and y are used directly as bitmap pixel coordinates, so they
                    // match the drawn image only when it is shown at its own pixel size from the
                    // view's top-left. The cast requires the bar's drawable to be a
                    // BitmapDrawable.
                    Bitmap bmp = ((BitmapDrawable) ivColorBar.getDrawable()).getBitmap();
                    int y = (int) event.getY();
                    int x = (int) event.getX();

                    // Touches off the bitmap are consumed but ignored, and the cursor keeps its
                    // last spot. For example, a drag past the right edge gives x >= width.
                    if(y>=bmp.getHeight()||y<0||x<0||x>=bmp.getWidth()){
                        //Do nothing
                    } else {
                        int pixel = bmp.getPixel(x, y);

                        // The pixel's own alpha is dropped here, so a translucent pixel in the bar
                        // still yields an opaque colour.
                        int R = Color.red(pixel);
                        int B = Color.blue(pixel);
                        int G = Color.green(pixel);

                        selectedColor = Color.argb(255, R, G, B);
                        setCursorPosition(x);
                        // The raw x is sent along with the colour, so the host learns where the
                        // cursor sits.
                        mListener.onBackgroundColorSelected(selectedColor, x);
                    }

                } else if (event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
                    mListener.pauseVideo(false);
                }
                return result;
            }
        });

        viewTreeObserver = ivColorBar.getViewTreeObserver();
        // View sizes are only known after layout, so the initial cursor placement waits for a
        // global layout callback. The isFirstTime check stops later layouts, such as those caused
        // by margin changes, from moving it back.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(isFirstTime) {
                    isFirstTime = false;
                    // A cached position of 0 counts as no saved choice, so a selection made at x =
                    // 0 is also shown centred.
                    if (BewoCache.getInstance().getBackgroundCursorPostion() == 0){

                        setInitialCursorPosition(0);
                    } else {
                        setInitialCursorPosition(BewoCache.getInstance().getBackgroundCursorPostion());
                    }
                }
            }
        });

        return view;
    }

    /**
     * Converts dp to pixels using the display density, truncating to int. For example, 16 dp at
     * density 2.0 gives 32 px.
     */
    public static int dpTopx(Resources r, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics());
    }


    /**
     * Uses the touch x as the left margin, so the cursor's left edge, not its centre, lines up
     * with the touch.
     */
    public void setCursorPosition(int cursorPosition){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                ivColorCursor.getLayoutParams();
        lp.setMargins(cursorPosition, 0, 0, 0);
        ivColorCursor.setLayoutParams(lp);
        ivColorCursor.setVisibility(View.VISIBLE);
    }

    /**
     * Places the cursor once after layout and plays the scale-up animation. Position 0 centres it
     * with a 16 dp shift: a 400 px bar, a 40 px cursor and density 2 give 200 − 20 + 32 = 212 px.
     * Any other value is used as the margin directly.
     */
    public void setInitialCursorPosition(int cursorPosition){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                ivColorCursor.getLayoutParams();
        if (cursorPosition == 0) {
            int center = ((ivColorBar.getMeasuredWidth() / 2) - (ivColorCursor.getMeasuredWidth() / 2)) +
                    dpTopx(getResources(), 16);
            lp.setMargins(center, 0, 0, 0);
        } else {
            lp.setMargins(cursorPosition, 0, 0, 0);
        }
        ivColorCursor.setLayoutParams(lp);
        ivColorCursor.startAnimation(animation_enter);
        ivColorCursor.setVisibility(View.VISIBLE);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements BewoEditListener; otherwise it stays
        // null.
        if (context instanceof BewoEditListener) {
            mListener = (BewoEditListener) context;
        }
    }

}
