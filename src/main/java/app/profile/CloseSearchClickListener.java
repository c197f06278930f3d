/*
 * Forwards every click to closeSearch on the activity given at construction, whichever view was
 * clicked, and does nothing else.
 */
package app.profile;

import android.view.View;

import io.galnedex.AppSelectActivity;

/**
 * Hides the activity's search on click. The activity stays open.
 */
public final class CloseSearchClickListener implements View.OnClickListener {
    public final AppSelectActivity activity;

    @Override
    public final void onClick(View view) {
        activity.closeSearch();
    }

    public CloseSearchClickListener(AppSelectActivity activity) {
        this.activity = activity;
    }
}
