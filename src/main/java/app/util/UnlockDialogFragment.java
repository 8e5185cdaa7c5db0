/*
 * Builds a plain AlertDialog around the dialog_lock layout. Cancel has no handler and only
 * dismisses. OK reads the password field and passes the text to the hosting activity, which must
 * be a MainActivity because onConfirm casts to it.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.welbenix.android.presetupdater.R;
import com.welbenix.android.presetupdater.activity.MainActivity;

/**
 * Asks for the password, then tries to unlock through {@link MainActivity#unlock(String)}.
 */
public final class UnlockDialogFragment extends DialogFragment {

    /**
     * Set in onCreateDialog and read only in onConfirm, which can run only after the dialog
     * exists.
     */
    private EditText passwordView;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflated without a parent, since the dialog supplies the container; the lint warning
        // about that is suppressed.
        @SuppressLint("InflateParams")
        View view = View.inflate(requireActivity(), R.layout.dialog_lock, null);
        passwordView = view.findViewById(R.id.password);
        return new AlertDialog.Builder(requireActivity())
                .setIcon(R.drawable.ic_unlock)
                .setTitle(R.string.title_unlock)
                .setView(view)
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .setPositiveButton(R.string.alert_dialog_ok, this::onConfirm)
                .create();
    }

    // The password is passed on as entered; LockController answers a wrong one.
    private void onConfirm(DialogInterface dialog, int which) {
        ((MainActivity) requireActivity()).unlock(passwordView.getText().toString());
    }
}
