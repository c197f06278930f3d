package app.profile;

import android.app.Dialog;
import android.view.View;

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
        a.b.c.d.a_2 builder = new a.b.c.d.a_2(activity);
        builder.a_4.d = "Edit label";
        View content = activity.getLayoutInflater().inflate(R.layout.text_field_outlined, null);
        builder.d(content);
        TextInputLayout layout = (TextInputLayout) content.findViewById(R.id.textFieldOutlined);
        layout.getEditText().setText(activity.profile.label);
        builder.c(android.R.string.ok, new LabelSaveListener(activity, layout));
        builder.b(android.R.string.cancel, null);
        Dialog dialog = builder.a();
        // Show the soft keyboard together with the dialog
        dialog.getWindow().setSoftInputMode(5);
        dialog.show();
        layout.getEditText().requestFocus();
    }
}
