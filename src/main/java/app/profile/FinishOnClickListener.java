/*
 * Finishes the AppSelectActivity it was built with, closing that screen, when its view is clicked.
 */
package app.profile;

import android.view.View;

import io.galnedex.AppSelectActivity;

public final class FinishOnClickListener implements View.OnClickListener {
    public final AppSelectActivity activity;

    @Override
    public final void onClick(View view) {
        activity.finish();
    }

    public FinishOnClickListener(AppSelectActivity activity) {
        this.activity = activity;
    }
}
