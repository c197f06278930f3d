/*
 * Opens a dialog with one outlined text field prefilled with the profile's label. OK hands the
 * same `TextInputLayout` to `LabelSaveListener`, which copies the text back into the profile. The
 * dialog is created before `show()` so its window's soft-input mode can make the keyboard appear
 * with it. Focus is requested only after showing, so typing goes straight into the field.
 */
package app.profile;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import com.google.android.material.textfield.TextInputLayout;

import io.galnedex.ProfileActivity;
import io.galnedex.R;

public final class LabelEditClickListener implements View.OnClickListener {

    public final ProfileActivity activity;

    public LabelEditClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle("Edit label");
        View content = activity.getLayoutInflater().inflate(R.layout.text_field_outlined, null);
        builder.setView(content);
        TextInputLayout layout = (TextInputLayout) content.findViewById(R.id.textFieldOutlined);
        layout.getEditText().setText(activity.profile.label);
        builder.setPositiveButton(android.R.string.ok, new LabelSaveListener(activity, layout));
        // Cancel has no listener, so it only dismisses and the label stays as it was.
        builder.setNegativeButton(android.R.string.cancel, null);
        Dialog dialog = builder.create();
        // Show the soft keyboard together with the dialog
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        layout.getEditText().requestFocus();
    }
}
