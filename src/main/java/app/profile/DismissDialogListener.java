package app.profile;

import android.content.DialogInterface;

import io.galnedex.ProfileActivity;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener instance = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int code = ProfileActivity.ZERO;
    }
}
