/*
 * Shows the cached photo in a square editable view sized to the screen width and lets the user
 * position it. On confirm, it writes what the view displays back over the same file and then
 * notifies the host. The host activity must implement BewoEditListener, which onAttach stores and
 * the confirm button calls. If the cache has no file path, the fragment reports the problem, opens
 * CameraActivity and finishes its own activity instead of setting anything up. The toolbar it
 * edits belongs to the host activity, not to this layout.
 */
package com.welrirex.bewo_v3.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.welrirex.bewo_v3.Activities.CameraActivity;
import com.welrirex.bewo_v3.BewoApplication;
import com.welrirex.bewo_v3.Cache.BewoCache;
import com.welrirex.bewo_v3.Interfaces.BewoEditListener;
import com.welrirex.bewo_v3.MT.MTBitmapDecoder;
import com.welrirex.bewo_v3.MT.MTEditableImageView;
import com.welrirex.bewo_v3.MT.MTScreenMetrics;
import com.welrirex.bewo_v3.MT.MTTextView;
import com.welrirex.bewo_v3.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AdjustImageFragment extends Fragment {


    /**
     * Set only in onAttach; stays null when the host does not implement BewoEditListener, and the
     * confirm click then fails when it calls onImageAdjusted.
     */
    private BewoEditListener mListener;

    private Toolbar toolbar;

    public AdjustImageFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adjust_image, container, false);
        if (BewoCache.getInstance().getAbsolutePath() != null) {

            ((BewoApplication) getActivity().getApplication()).trackScreen("Adjust Image Fragment");

            final MTEditableImageView ivImage = (MTEditableImageView) view.findViewById(R.id.ivImage);
            final int width = MTScreenMetrics.getActivityWidth(getResources());
            // Square container with a side equal to the screen width, e.g. 1080x1080 on a
            // 1080-pixel-wide screen, matching the decode target below.
            ivImage.setContainerSize(width, width);
            // Gallery files are only scaled to the square; camera files go through the
            // crop-and-scale decoder instead.
            if (BewoCache.getInstance().isGalleryFile()) {
                ivImage.setImageBitmap(MTBitmapDecoder.decodeAndScaleBitmap(BewoCache.getInstance().getAbsolutePath(), width, width));
            } else {
                ivImage.setImageBitmap(MTBitmapDecoder.decodeCropAndScaleBitmap(BewoCache.getInstance().getAbsolutePath(), width, width, 2));
            }
            //SET THE CUSTOM TOOLBAR
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_bewo_edit);
            MTTextView toolbarTitle = (MTTextView) toolbar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText("ADJUST YOUR PHOTO");
            Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/AvenirNextLTPro-Medium.ttf");
            toolbarTitle.setTypeface(typeface);
            ImageView imgRight = (ImageView) toolbar.findViewById(R.id.toolbar_right_icon);
            // INVISIBLE hides the icon but keeps its space in the toolbar layout.
            imgRight.setVisibility(View.INVISIBLE);

            FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fabConfirm);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks repeated taps while the file is being written; it is re-enabled after
                    // both the success and the failure paths.
                    v.setClickable(false);
                    try {
                        // Opens the source path itself, so the adjusted image overwrites the
                        // original file.
                        FileOutputStream out = new FileOutputStream(BewoCache.getInstance().getAbsolutePath());
                        // The drawing cache must be on for getDrawingCache to return a bitmap of
                        // the view as currently positioned; it is switched off right after to drop
                        // that bitmap.
                        ivImage.setDrawingCacheEnabled(true);
                        ivImage.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 70, out);
                        ivImage.setDrawingCacheEnabled(false);
                        out.flush();
                        out.close();
                        // The listener is called only after the file is flushed and closed, so the
                        // next step finds the finished image on disk.
                        mListener.onImageAdjusted();
                        // Releases the displayed bitmap once the image has been saved and handed
                        // on.
                        ivImage.setImageBitmap(null);
                    } catch (FileNotFoundException e) {
                        // Both failure cases log the exception, tell the user and close the
                        // activity.
                        Crashlytics.logException(e);
                        Toast.makeText(getContext(), "Problem adjusting your photo", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    } catch (IOException e) {
                        Crashlytics.logException(e);
                        Toast.makeText(getContext(), "Problem adjusting your photo", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                    v.setClickable(true);
                }
            });
        } else {
            // With no path there is nothing to adjust, so the user goes back to the camera and
            // this activity finishes.
            Toast.makeText(getContext(), "There was a problem opening your image", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this.getActivity(), CameraActivity.class);
            this.getActivity().startActivity(intent);
            this.getActivity().finish();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BewoEditListener) {
            mListener = (BewoEditListener) context;
        }
    }
}
