/*
 * Shows the license agreement for the wallpaper chooser and reports the user's choice back to the
 * activity that hosts it. The title resource id is kept in the fragment arguments. onCreateDialog
 * reads that id, inflates the license view and wires the agree and disagree buttons. Cancelling
 * the dialog counts as disagreeing. Every callback casts the host to WallpaperChooser, so the
 * dialog can only be shown from that activity.
 */
package com.motorola.wallpaper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class EulaDialogFragment extends DialogFragment {

    /**
     * Creates a new instance of this fragment.
     *
     * @param title String resource id of the dialog title.
     * @return A new instance of fragment EulaDialogFragment.
     */
    public static EulaDialogFragment newInstance(int title) {
        EulaDialogFragment frag = new EulaDialogFragment();
        Bundle args = new Bundle();
        // The key "title" must match the key read back in onCreateDialog.
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title comes from the arguments rather than a field, so it is still there when the
        // framework re-creates the fragment with its saved arguments.
        int title = getArguments().getInt("title");

        final View view = getActivity().getLayoutInflater()
                .inflate(R.layout.eulaview, null, false);

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle(title)
                .setPositiveButton(R.string.EndUserLicense_iAgree,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ((WallpaperChooser)getActivity()).doEulaPositiveClick();
                            }
                        }
                )
                .setNegativeButton(R.string.EndUserLicense_iDontAgree,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ((WallpaperChooser)getActivity()).doEulaNegativeClick();
                            }
                        }
                )
                .create();
    }

    /**
     * Dismissing with Back or a tap outside takes the same path as pressing disagree: the activity
     * finishes and the first-use flag stays true, so the license shows again on the next launch.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        ((WallpaperChooser)getActivity()).doEulaNegativeClick();
    }

}
