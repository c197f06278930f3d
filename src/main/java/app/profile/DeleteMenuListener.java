package app.profile;

import android.view.MenuItem;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.MaterialToolbar;

import io.galnedex.ProfileActivity;
import io.galnedex.R;

public final class DeleteMenuListener implements Toolbar.f {

    public final ProfileActivity activity;
    public final MaterialToolbar toolbar;

    public DeleteMenuListener(ProfileActivity activity, MaterialToolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item)		{
        if (item.getItemId() == R.id.action_mydelete) {
            a.b.c.d.a_2 builder = new a.b.c.d.a_2(toolbar.getContext());
            AlertController.b_2 params = builder.a_4;
            params.d = "Delete profile";
            params.f = "Do you want to delete this profile?";
            builder.c(android.R.string.ok, new DeleteProfileListener(activity));
            builder.b(android.R.string.cancel, DeleteCancelListener.INSTANCE);
            builder.e();
        }
        return false;
    }
}
