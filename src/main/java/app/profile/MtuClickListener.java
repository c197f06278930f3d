/*
 * Opens a numeric text dialog prefilled with the profile's MTU. OK hands the field to
 * `MtuSaveListener`, which parses the value, clamps it and stores it. It uses the same create, set
 * soft-input mode, show, then focus sequence as the other edit dialogs, so the keyboard appears
 * with the dialog.
 */
package app.profile;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;

import com.google.android.material.textfield.TextInputLayout;

import io.galnedex.ProfileActivity;
import io.galnedex.R;

public final class MtuClickListener implements View.OnClickListener {

    public final ProfileActivity activity;

    public MtuClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle("Edit MTU");
        View content = activity.getLayoutInflater().inflate(R.layout.text_field_outlined, null);
        builder.setView(content);
        TextInputLayout layout = (TextInputLayout) content.findViewById(R.id.textFieldOutlined);
        // Number input limits the keyboard to digits, but the field can still be left empty.
        // `MtuSaveListener` therefore still handles parse failures.
        layout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.getEditText().setText(String.valueOf(activity.profile.mtu));
        builder.setPositiveButton(android.R.string.ok, new MtuSaveListener(activity, layout));
        builder.setNegativeButton(android.R.string.cancel, null);
        Dialog dialog = builder.create();
        // Show the soft keyboard together with the dialog
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        layout.getEditText().requestFocus();
    }
}
