/*
 * Shows the wallpaper names as a single-choice list, remembers the tapped position, and on the
 * positive button sets the wallpaper at that position and reports the outcome to the host
 * activity. The names come from R.array.wallpaper_names, but the resource IDs come from
 * R.array.wallpapers by the same index, so the two arrays must stay in the same order. The host
 * activity must be a WallpaperChooser, because the result is delivered through a cast to it.
 */
package com.motorola.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;

import java.io.IOException;

/**
 * A {@link DialogFragment} that lists the wallpapers and sets the chosen one.
 */
public class WallpaperChooserDialogFragment extends DialogFragment {

    /**
     * Shared by both listeners: the list listener writes it and the button listener reads it. Its
     * starting value of 0 preselects the first entry.
     */
    private int mSelectedItemPosition = 0;

    public static WallpaperChooserDialogFragment newInstance() {
        return new WallpaperChooserDialogFragment();
    }

    public int getSelectedItemPosition() {
        return mSelectedItemPosition;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(R.array.wallpaper_names, mSelectedItemPosition,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mSelectedItemPosition = which;
                            }
                        }
                )
                .setPositiveButton(R.string.set_wallpaper,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                TypedArray wallpapers = getResources()
                                        .obtainTypedArray(R.array.wallpapers);
                                // The ID is read before recycle, because the array must not be
                                // used after it is recycled. A missing or non-resource entry
                                // yields 0. For example, choosing the second name gives position
                                // 1, which reads the second entry of the wallpapers array.
                                int resId = wallpapers.getResourceId(mSelectedItemPosition, 0);
                                wallpapers.recycle();
                                // Starts as RESULT_OK and drops to RESULT_CANCELED only when
                                // setResource throws IOException, so the activity always receives
                                // one of the two codes.
                                int resultCode = Activity.RESULT_OK;
                                try {
                                    WallpaperManager.getInstance(getActivity()).setResource(resId);
                                } catch (IOException e) {
                                    resultCode = Activity.RESULT_CANCELED;
                                }
                                ((WallpaperChooser)getActivity()).setWallpaperResult(resultCode);
                            }
                        }
                )
                .create();
    }

}
