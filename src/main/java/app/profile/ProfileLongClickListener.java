/*
 * When a profile row is long-pressed, shows a short toast with its position, e.g. "Long pressed 2"
 * for the third row.
 */
package app.profile;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import io.galnedex.MainActivity;

public final class ProfileLongClickListener implements AdapterView.OnItemLongClickListener {
    public final MainActivity activity;

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        Toast.makeText(activity.getApplicationContext(), "Long pressed " + position, Toast.LENGTH_SHORT).show();
        // Returning true marks the long press as consumed, so no ordinary click follows it.
        return true;
    }

    public ProfileLongClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
