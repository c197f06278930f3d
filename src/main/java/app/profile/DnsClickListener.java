package app.profile;

import android.app.Dialog;
import android.view.View;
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
        a.b.c.d.a_2 builder = new a.b.c.d.a_2(activity);
        builder.a_4.d = "Edit DNS";
        View content = activity.getLayoutInflater().inflate(R.layout.text_field_outlined, null);
        builder.d(content);
        TextInputLayout layout = (TextInputLayout) content.findViewById(R.id.textFieldOutlined);
        EditText editText = layout.getEditText();
        Profile profile = activity.profile;
        StringBuilder text = new StringBuilder();
        for (String server : profile.dns) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(server);
        }
        editText.setText(String.valueOf(text.toString()));
        builder.c(android.R.string.ok, new DnsSaveListener(activity, layout));
        builder.b(android.R.string.cancel, null);
        Dialog dialog = builder.a();
        // Show the soft keyboard together with the dialog
        dialog.getWindow().setSoftInputMode(5);
        dialog.show();
        layout.getEditText().requestFocus();
    }
}
