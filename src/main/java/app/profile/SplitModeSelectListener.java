/*
 * Stores the index of the tapped split-mode item in the shared `AtomicInteger`.
 * `SplitModeSaveListener` reads that value when OK is pressed.
 */
package app.profile;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

public final class SplitModeSelectListener implements DialogInterface.OnClickListener {

    public final AtomicInteger selectedMode;

    public SplitModeSelectListener(AtomicInteger selectedMode) {
        this.selectedMode = selectedMode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        selectedMode.set(which);
    }
}
