/*
 * When a profile row is tapped, logs its position and id, then opens ProfileActivity with the
 * row's adapter id as the int extra "id".
 */
package app.profile;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import io.galnedex.MainActivity;
import io.galnedex.ProfileActivity;

public final class ProfileItemClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Log.d("App", "clicked. position: " + position + ", id: " + id);
        final Intent intent = new Intent(activity.getApplicationContext(), ProfileActivity.class);
        // The long id is narrowed to int, so the adapter's ids must fit in an int for
        // ProfileActivity to get the right one.
        intent.putExtra("id", (int) id);
        activity.startActivity(intent);
    }

    public ProfileItemClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
