/*
 * Lets the user build a mask by placing typed words and picked shapes as images on a square
 * multi-touch canvas, then hands the finished image list to the host activity. onAttach casts the
 * host to the edit and share callbacks. onCreateView wires the canvas touch handling, the word
 * entry field, the shapes grid and the button menu. Touch events drive a drag-to-delete icon and
 * pause host video while a finger is down. The keyboard is forced open when the fragment appears
 * and closed on pause, and the toolbar's right icon passes the canvas images to the host.
 */
package com.welrirex.bewo_v3.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.welrirex.bewo_v3.Adapters.ShapesAdapter;
import com.welrirex.bewo_v3.BewoApplication;
import com.welrirex.bewo_v3.Interfaces.BewoEditListener;
import com.welrirex.bewo_v3.Interfaces.ShapeCallback;
import com.welrirex.bewo_v3.Interfaces.ShareCallback;
import com.welrirex.bewo_v3.MT.MTEditText;
import com.welrirex.bewo_v3.MT.MTScreenMetrics;
import com.welrirex.bewo_v3.MT.MTTextView;
import com.welrirex.bewo_v3.MultiTouchView.MultiTouchController;
import com.welrirex.bewo_v3.MultiTouchView.OnImgTouchListener;
import com.welrirex.bewo_v3.MultiTouchView.PhotoSortrView;
import com.welrirex.bewo_v3.R;

//both words and shapes fragment
public class WordsDesignFragment extends Fragment implements ShapeCallback {

    private Toolbar toolbar;
    private PhotoSortrView ivFragmentBackground;
    /**
     * Host activity callback, set in onAttach only when the host implements it; the touch listener
     * and the confirm button both call into it.
     */
    private BewoEditListener mListener;
    private ShareCallback mShareListener;
    /**
     * Single-line word input; its text becomes a canvas image when the keyboard's Done action
     * fires with non-empty text.
     */
    private MTEditText etWord;
    /**
     * Cycles the canvas selection; shown only while there is something on the canvas to select and
     * hidden while text entry or the shapes grid is open.
     */
    private FloatingActionButton fabSelect;
    /**
     * Captured in onCreateView and passed to the canvas whenever a text or shape image is added.
     */
    private Context context;
    private InputMethodManager imm;

    /**
     * These two flags always hold opposite values, so the delete icon fades in once per press and
     * fades out once per release instead of restarting on every move event.
     */
    private boolean touchDownAnimation = false;
    private boolean touchUpAnimation = true;
    /**
     * Time of the latest multi-touch sample; a release within 200 ms of it is not treated as a
     * drop onto the delete icon.
     */
    private long lastMultiTouchMillis;
    private ImageView ivDelete;

    private FloatingActionButton btnPlus;
    private Animation animation_enter;
    private Animation animation_exit;

    public WordsDesignFragment() {
        // Required empty public constructor
    }

    private ImageView btnTexts, btnShapes;
    private FloatingActionButton btnChangeFont;
    private RelativeLayout rlButtons;
    /**
     * rlMarginReference is measured only to position rlButtons, in the global layout listener
     * below.
     */
    private RelativeLayout rlMarginReference, rlTexts, rlShapes;//rl holding texts and shapes buttons

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_words_design, container, false);
        // Kept in a field so later text and shape additions can reuse it.
        context = getContext();

        imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        ((BewoApplication) getActivity().getApplication()).trackScreen("Design Mask Fragment");
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_bewo_edit);
        MTTextView toolbarTitle = (MTTextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("DESIGN YOUR MASK");
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/AvenirNextLTPro-Bold.ttf");
        toolbarTitle.setTypeface(typeface);
        btnTexts = (ImageView) view.findViewById(R.id.btnTexts);
        btnShapes = (ImageView) view.findViewById(R.id.btnShapes);
        btnChangeFont = (FloatingActionButton) view.findViewById(R.id.btnChangeFont);
        btnPlus = (FloatingActionButton) view.findViewById(R.id.btnPlus);

        rlTexts = (RelativeLayout) view.findViewById(R.id.rlTexts);
        rlShapes = (RelativeLayout) view.findViewById(R.id.rlShapes);
        rlMarginReference = (RelativeLayout) view.findViewById(R.id.rlMarginReference);
        rlButtons = (RelativeLayout) view.findViewById(R.id.rlButtons);
        etWord = (MTEditText) view.findViewById(R.id.etWord);
        ivFragmentBackground = (PhotoSortrView) view.findViewById(R.id.ivFragmentBackground);
        // Setting the canvas height to the activity width makes the drawing area square.
        ivFragmentBackground.getLayoutParams().height = MTScreenMetrics.getActivityWidth(getResources());
        ivDelete = (ImageView) view.findViewById(R.id.deleteImg);

        rvShapes = (RecyclerView) view.findViewById(R.id.rvShapes);

        fabSelect = (FloatingActionButton) view.findViewById(R.id.fabSelect);

        setShapesData(rvShapes);
        setToolbarListener();
        ivFragmentBackground.setDefaultValues();
        ivFragmentBackground.setSelectNextImg(true);

        ivFragmentBackground.setOnImgTouchListener(new OnImgTouchListener() {
            @Override
            public void onImgTouch(MultiTouchController.PointInfo currTouchPoint) {

                // The host pauses video for as long as any pointer is down and resumes it on
                // release.
                if (currTouchPoint.isDown()) //pause video playing while the view is touched
                {
                    mListener.pauseVideo(true);
                } else {
                    mListener.pauseVideo(false);
                }

                if (currTouchPoint.isDown()) { //while view is being touched then
                    //add delete when touched down on view
                    if (!touchDownAnimation) {
                        // Fades the delete icon in after a 100 ms delay over 100 ms, but only
                        // marks it VISIBLE when the animation ends; until then the VISIBLE check
                        // on release blocks deletion, so a quick tap near the icon cannot remove
                        // an image.
                        ivDelete.animate()
                                .alpha(1)
                                .setStartDelay(100)
                                .setDuration(100)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        ivDelete.setVisibility(View.VISIBLE);
                                    }
                                });
                        touchDownAnimation = true;
                        touchUpAnimation = false;
                    }
                    if (currTouchPoint.isMultiTouch()) {
                        lastMultiTouchMillis = System.currentTimeMillis();
                    }
                    // While dragging, the icon switches to its highlighted drawable whenever the
                    // pointer is inside its bounds.
                    if (isPointOver(currTouchPoint, ivDelete)) {
                        ivDelete.setImageResource(R.drawable.delete_img_on);
                    } else {
                        ivDelete.setImageResource(R.drawable.delete_img_off);
                    }
                } else if (!currTouchPoint.isDown() && !currTouchPoint.isMultiTouch()) {
                    //delete img when the delete image is touched @ mask design fragment
                    if (System.currentTimeMillis() - lastMultiTouchMillis > 200) {
                        if (isPointOver(currTouchPoint, ivDelete)) {
                            if (ivDelete.getVisibility() == View.VISIBLE) {
                                ivFragmentBackground.removeCurrentImg();
                                // With the last image gone there is nothing to cycle through, so
                                // the select button is hidden.
                                if (ivFragmentBackground.getmImages().size() == 0) {
                                    fabSelect.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    //remove delete animation/button
                    if (!touchUpAnimation) {
                        ivDelete.animate()
                                .alpha(0)
                                .setDuration(100)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        ivDelete.setVisibility(View.GONE);
                                        // After the fade-out, a remaining image is reselected and
                                        // the select button is shown again, even if it was hidden
                                        // by the shapes grid or text entry.
                                        if (ivFragmentBackground.getmImages().size() >= 1) {
                                            ivFragmentBackground.setSelectNextImg(true);
                                            fabSelect.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                        touchDownAnimation = false;
                        touchUpAnimation = true;
                    }
                }

            }
        });

        // Make all caps input
        etWord.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        fabSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivFragmentBackground.selectNextImg();
            }
        });

        // Changes the font of the currently selected canvas image and closes the shapes grid.
        btnChangeFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFont();
                rvShapes.setVisibility(View.GONE);
            }
        });

        //set up the text, shapes and plus buttons
        setUpTabs(view);


        //Configure Buttons & layout programmatically runs after onGlobalLayout to ensure width/height is set
        viewTreeObserver = rlMarginReference.getViewTreeObserver();
        // Runs once, after the first layout pass gives rlMarginReference a real height; the
        // listener is removed from a freshly fetched observer because the stored one may no longer
        // be alive.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //Remove the listener before proceeding
                rlMarginReference.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                //center the buttons vertically on the reference layout
                int layoutHeight = rlMarginReference.getMeasuredHeight();
                // Bottom margin that vertically centres the font button on the reference layout,
                // e.g. a 400 px reference and a 56 px button give 200 - 28 = 172 px.
                int imgHeight = layoutHeight / 2 - btnChangeFont.getMeasuredHeight() / 2;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlButtons.getLayoutParams();
                params.setMargins(0, 0, 0, imgHeight);
                rlButtons.setLayoutParams(params);

            }
        });


        // Scale-up and scale-down animations shared by the text and shapes menu containers on
        // every btnPlus toggle.
        animation_enter = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.fab_scale_up);
        animation_exit = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.fab_scale_down);


        etWord.setVisibility(View.VISIBLE);
        etWord.setFocusableInTouchMode(true);
        etWord.requestFocus();

        etWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Empty text returns false, so the Done key then gets the editor's default
                // handling and no blank image is added.
                if (actionId == EditorInfo.IME_ACTION_DONE && etWord.getText().toString().length() > 0) {
                    handled = true;
                    ivFragmentBackground.setSelectNextImg(true);
                    ivFragmentBackground.setMultiTouchDisabled(false);
                    drawWord();
                }
                return handled;
            }
        });


        // Posted so focus and the keyboard request happen after the view is attached to a window;
        // doing it directly in onCreateView would have no window to show the keyboard for.
        etWord.post(new Runnable() {
            @Override
            public void run() {
                etWord.requestFocusFromTouch();
                showInputMethod();//show keyboard when fragment is loaded
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        // The back-key handler is installed on the root view, which only receives key events while
        // it is focusable and focused, hence the two calls before it.
        super.onResume();

        //hijack back button: close the shapes list first, otherwise go back
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled so one back press acts once; back first closes an open
                // shapes grid and otherwise defers to the activity, and other keys return false to
                // pass through.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (rvShapes.getVisibility() == View.VISIBLE) {
                            rvShapes.setVisibility(View.GONE);
                        } else {
                            getActivity().onBackPressed();
                        }

                        return true;
                    }
                }
                return false;
            }
        });

        // The window's soft input mode follows whether word entry is open, so returning to the
        // fragment restores the keyboard state the user left.
        if (etWord.getVisibility() == View.VISIBLE) {
            etWord.post(new Runnable() {
                @Override
                public void run() {
                    etWord.requestFocusFromTouch();
                    getActivity().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }


    }

    /**
     * Focus is cleared and the keyboard hidden before super.onPause so the keyboard does not stay
     * up over the next screen.
     */
    @Override
    public void onPause() {

        //hide keyboard on pausing
        etWord.clearFocus();
        hideInputMethod(etWord);

        super.onPause();
    }

    /**
     * Inclusive bounds test against the view's getX/getY, so the touch point must be in the same
     * coordinate space as the icon's parent; e.g. an icon at x = 100 with width 50 matches x from
     * 100 to 150, both ends included.
     */
    private boolean isPointOver(MultiTouchController.PointInfo currTouchPoint, ImageView img) {
        if(
                currTouchPoint.getX() >= img.getX() &&
                        currTouchPoint.getX() <= img.getX() + img.getWidth() &&
                        currTouchPoint.getY() >= img.getY() &&
                        currTouchPoint.getY() <= img.getY() + img.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * The text is read before setText("") clears it; reversing those two steps would add an empty
     * image.
     */
    private void drawWord() {
        hideInputMethod(etWord);

        etWord.setVisibility(View.GONE);
        //draw word into mask preview
        ivFragmentBackground.addTextImage(context, etWord.getText().toString());//word
        etWord.setText("");

        ivFragmentBackground.setSelectNextImg(true);
        fabSelect.setVisibility(View.VISIBLE);
    }


    /**
     * toggleSoftInput flips the keyboard state, so this shows it only when it is currently hidden;
     * SHOW_FORCED keeps it up until it is explicitly hidden.
     */
    public void showInputMethod() {
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Hides whatever keyboard is attached to the given view's window token; the view itself need
     * not have focus.
     */
    public void hideInputMethod(View view) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //set up the text, shapes and plus buttons
    public void setUpTabs(View view) {

        // Whatever keyboard flag the edit text reports, word entry is closed and its text
        // discarded.
        etWord.setEventListener(new MTEditText.EventListener() {
            @Override
            public void onEventAccured(boolean isKeyboardVisible) {
                hideEditText();
            }
        });


        //editext
        btnTexts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Acts as a toggle: an open entry field is closed without adding its text,
                // otherwise word entry opens with the keyboard.
                if (etWord.getVisibility() == View.VISIBLE) {
                    hideInputMethod(etWord);
                    hideEditText();

                } else {
                    etWord.setVisibility(View.VISIBLE);
                    etWord.setFocusableInTouchMode(true);
                    etWord.requestFocus();
                    // Installs the same Done handling as onCreateView, replacing it, so the
                    // listener stays in effect each time entry reopens.
                    etWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            boolean handled = false;

                            if (actionId == EditorInfo.IME_ACTION_DONE && etWord.getText().toString().length() > 0) {
                                handled = true;

                                ivFragmentBackground.setMultiTouchDisabled(false);
                                ivFragmentBackground.setSelectNextImg(true);
                                drawWord();
                            }
                            return handled;
                        }
                    });
                    showInputMethod();
                    fabSelect.setVisibility(View.GONE);


                    // A second, posted keyboard request through showSoftInput, made after focus
                    // has settled, in case the immediate toggle ran before the field could take
                    // focus.
                    etWord.post(new Runnable() {
                        @Override
                        public void run() {
                            etWord.requestFocusFromTouch();
                            InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            lManager.showSoftInput(etWord, 0);
                        }
                    });
                }
                // Opening text entry always closes the shapes grid, and clicking btnPlus runs its
                // toggle so the text and shapes menu collapses.
                rvShapes.setVisibility(View.GONE);
                btnPlus.performClick();

            }
        });


        //draw / select shapes
        btnShapes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing shapes discards any unfinished word, and the select button is shown
                // exactly when the grid is closed.
                hideInputMethod(etWord);
                etWord.setVisibility(View.GONE);
                etWord.setText("");

                if (rvShapes.getVisibility() == View.VISIBLE) {
                    rvShapes.setVisibility(View.GONE);
                    fabSelect.setVisibility(View.VISIBLE);
                } else {
                    rvShapes.setVisibility(View.VISIBLE);
                    fabSelect.setVisibility(View.GONE);
                }
                btnPlus.performClick();

            }
        });


        //show / hide the text and shapes buttons
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu counts as closed only when both containers are GONE; any other mix is
                // treated as open and both are hidden.
                if (rlTexts.getVisibility() == (View.GONE) && rlShapes.getVisibility() == (View.GONE)) {
                    rlTexts.startAnimation(animation_enter);
                    rlShapes.startAnimation(animation_enter);
                    rlTexts.setVisibility(View.VISIBLE);
                    rlShapes.setVisibility(View.VISIBLE);
                } else {
                    rlTexts.startAnimation(animation_exit);
                    rlShapes.startAnimation(animation_exit);
                    rlTexts.setVisibility(View.GONE);
                    rlShapes.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Unlike the other paths, the select button is shown here only with more than one image, so a
     * single image leaves its visibility unchanged.
     */
    private void hideEditText() {
        etWord.setVisibility(View.GONE);
        etWord.setText("");
        if (ivFragmentBackground.getmImages().size() > 1) {
            fabSelect.setVisibility(View.VISIBLE);
        }
    }

    private void updateFont() {
        ivFragmentBackground.changeCurrentImgFont();
    }

    /**
     * A host that lacks either interface leaves the matching field null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BewoEditListener) {
            mListener = (BewoEditListener) context;
        }
        if (context instanceof ShareCallback) {
            mShareListener = (ShareCallback) context;
        }
    }

    private void setToolbarListener() {

        // The right toolbar icon is shared with the activity, so this fragment sets its image and
        // click handler each time its view is created.
        ImageView rightIcon = (ImageView) toolbar.findViewById(R.id.toolbar_right_icon);
        rightIcon.setImageResource(R.drawable.navigation_next);

        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is disabled for the duration of the handler so a repeated tap does not
                // confirm twice.
                rightIcon.setEnabled(false);
                hideInputMethod(etWord);
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                if (mListener != null) {
                    // The fragment drops its canvas reference after handing the image list to the
                    // host; when no listener is attached the click only hides the keyboard.
                    mListener.onDesignConfirm(ivFragmentBackground.getmImages());
                    ivFragmentBackground = null;
                }
                rightIcon.setEnabled(true);
            }
        });

    }

    private RecyclerView rvShapes;
    private ShapesAdapter adapter;
    private ViewTreeObserver viewTreeObserver;

    /**
     * The adapter receives this fragment as ShapeCallback, so a tapped shape comes back through
     * onShapeSelected; mShareListener is already set because onAttach runs before onCreateView.
     */
    private void setShapesData(RecyclerView rvShapes) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getContext(), 1);
        // The span count of 1 from the constructor is replaced, giving a five-column shape grid.
        gridLayoutManager.setSpanCount(5);
        rvShapes.setLayoutManager(gridLayoutManager);
        rvShapes.setHasFixedSize(true);
        adapter = new ShapesAdapter(getContext(), this, mShareListener);
        rvShapes.setAdapter(adapter);
    }

    /**
     * Closes the grid, places the chosen shape on the canvas, re-enables multi-touch and shows the
     * select button so the new image can be cycled to.
     */
    @Override
    public void onShapeSelected(int itemShapeId) {
        rvShapes.setVisibility(View.GONE);
        ivFragmentBackground.addShapeImage(context, itemShapeId, false);
        ivFragmentBackground.setSelectNextImg(true);
        ivFragmentBackground.setMultiTouchDisabled(false);
        fabSelect.setVisibility(View.VISIBLE);

    }


}
