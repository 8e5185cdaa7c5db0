/*
 * Builds an AlertDialog around the lock layout and, on OK, hands the checkbox state and the
 * password text to the hosting MainActivity. The view fields are filled in onCreateDialog and read
 * only by the OK handler, which cannot run before the dialog exists. The host must be a
 * MainActivity, or the cast in onConfirm fails.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.welbenix.android.presetupdater.R;
import com.welbenix.android.presetupdater.activity.MainActivity;

/**
 * Asks for the password and whether to lock all settings, then locks through
 * {@link MainActivity#lock(boolean, String)}.
 */
public final class LockDialogFragment extends DialogFragment {

    /**
     * Reassigned on every onCreateDialog, so after recreation they point at the new dialog's
     * views.
     */
    private EditText passwordView;
    private CheckBox lockAllView;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        @SuppressLint("InflateParams")
        View view = View.inflate(requireActivity(), R.layout.dialog_lock, null);
        passwordView = view.findViewById(R.id.password);
        lockAllView = view.findViewById(R.id.lock_all);
        // Forced visible here, whatever visibility the layout itself gives the checkbox.
        lockAllView.setVisibility(View.VISIBLE);
        // Cancel has no listener, so it only closes the dialog; OK calls onConfirm, and the dialog
        // then closes as well.
        return new AlertDialog.Builder(requireActivity())
                .setIcon(R.drawable.ic_lock)
                .setTitle(R.string.title_lock)
                .setView(view)
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .setPositiveButton(R.string.alert_dialog_ok, this::onConfirm)
                .create();
    }

    // The password is passed on as entered; LockController answers the mistakes.
    private void onConfirm(DialogInterface dialog, int which) {
        ((MainActivity) requireActivity()).lock(lockAllView.isChecked(),
                passwordView.getText().toString());
    }
}
