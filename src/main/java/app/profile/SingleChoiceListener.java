/*
 * Writes each clicked dialog item's index into selection[0], an array the caller also holds so it
 * can read the last choice afterwards.
 */
package app.profile;

import android.content.DialogInterface;

import io.galnedex.ProfileActivity;

public class SingleChoiceListener implements DialogInterface.OnClickListener {
    public final int[] selection;

    public SingleChoiceListener(ProfileActivity activity, int[] selection) {
        this.selection = selection;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.selection[0] = i;
    }
}
