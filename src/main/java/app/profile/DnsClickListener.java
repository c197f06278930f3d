/*
 * Opens an edit dialog for the profile's DNS servers. The current set is joined into one
 * comma-separated line for the user to edit, and `DnsSaveListener` parses it back when OK is
 * pressed. The `TextInputLayout` found here is handed to that listener, which reads the field's
 * text at confirm time. The dialog is created before it is shown so its window can be set to show
 * the keyboard, and the field takes focus after `show()`.
 */
package app.profile;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import io.galnedex.ProfileActivity;
import io.galnedex.R;

public final class DnsClickListener implements View.OnClickListener {

    public final ProfileActivity activity;

    public DnsClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle("Edit DNS");
        View content = activity.getLayoutInflater().inflate(R.layout.text_field_outlined, null);
        builder.setView(content);
        TextInputLayout layout = (TextInputLayout) content.findViewById(R.id.textFieldOutlined);
        EditText editText = layout.getEditText();
        Profile profile = activity.profile;
        // The separator goes only between entries: a set of two servers a and b gives "a, b", and
        // an empty set gives empty text. Order follows the set's iteration order.
        StringBuilder text = new StringBuilder();
        for (String server : profile.dnsServers) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(server);
        }
        editText.setText(text.toString());
        builder.setPositiveButton(android.R.string.ok, new DnsSaveListener(activity, layout));
        // A null listener means cancel just closes the dialog and leaves the profile unchanged.
        builder.setNegativeButton(android.R.string.cancel, null);
        Dialog dialog = builder.create();
        // Show the soft keyboard together with the dialog
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        layout.getEditText().requestFocus();
    }
}
