/*
 * Builds a plain alert with the app name as title, a fixed message and an OK button that only
 * closes it.
 */
package com.velrotor.reader.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.velrotor.reader.R;

/**
 * The About screen's hidden greeting, opened from the logo.
 */
public class EasterEggDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilt whenever the fragment needs its dialog, including after recreation.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.easter_egg_message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
