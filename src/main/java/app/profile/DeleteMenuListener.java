/*
 * Handles clicks on the profile screen's toolbar menu. For the delete item it asks for
 * confirmation in a dialog. The dialog's OK button hands off to `DeleteProfileListener`, which
 * does the removal, and its cancel button uses the shared `DismissDialogListener` instance.
 */
package app.profile;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.MaterialToolbar;

import io.galnedex.ProfileActivity;
import io.galnedex.R;

public final class DeleteMenuListener implements Toolbar.OnMenuItemClickListener {

    public final ProfileActivity activity;
    public final MaterialToolbar toolbar;

    public DeleteMenuListener(ProfileActivity activity, MaterialToolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item)		{
        // Every other menu item falls through untouched.
        if (item.getItemId() == R.id.action_mydelete) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(toolbar.getContext());
            builder.setTitle("Delete profile");
            builder.setMessage("Do you want to delete this profile?");
            builder.setPositiveButton(android.R.string.ok, new DeleteProfileListener(activity));
            builder.setNegativeButton(android.R.string.cancel, DismissDialogListener.instance);
            builder.show();
        }
        // Returns false even after handling the delete item, so the click is reported as not
        // consumed.
        return false;
    }
}
