/*
 * Main screen: lists the stored profiles, each with an on/off switch, and starts or stops the VPN
 * service from those switches. onCreate reads the "hasAccess" extra, which hides the upgrade
 * button and sets VpnConnection.limitSpeed; on a first run with no profiles it creates a default
 * profile and arms a one-time hint on the first switch. onResume refreshes the running flag and
 * the profile map, redraws the list and registers a VpnStateListener in the service's shared
 * listeners map, and onPause removes it again. Turning a switch on records its profile as active,
 * asks for VPN permission when needed (finished in onActivityResult) and sends a start or stop
 * action to the service.
 */
package io.galnedex;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.profile.NewProfileListener;
import app.profile.Profile;
import app.profile.ProfileItemClickListener;
import app.profile.ProfileLongClickListener;
import app.profile.ProfileStore;
import app.profile.TapHintRunnable;
import app.profile.VpnConnection;
import app.profile.VpnStateListener;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    public ListView profileListView;
    public Map<Integer, Profile> profiles;
    /**
     * The profile id stored as active; together with vpnRunning it decides which switch is shown
     * as on.
     */
    public Integer activeProfileId;
    /**
     * Key of this screen's listener in the service's listeners map; null when nothing is
     * registered, including when every slot was taken.
     */
    public Integer statusListenerKey;
    /**
     * From the "hasAccess" extra, false when the extra is missing; without access, regions other
     * than DE and OFFLINE cannot be switched on.
     */
    public boolean hasAccess;
    public boolean vpnRunning = false;
    /**
     * Set on a first run after the default profile is created, and cleared by the first row that
     * is freshly inflated.
     */
    public boolean showFirstRunHint = false;

    /**
     * Speech-bubble background: a rounded rectangle with a small triangle on its top edge pointing
     * up, near the right side; alpha and colour filter calls have no effect.
     */
    public class ArrowBubbleDrawable extends Drawable {
        public Paint paint;
        public int arrowSize;
        public int cornerRadius;

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int i) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        public ArrowBubbleDrawable(int color, int arrowSize, int cornerRadius, float ignored) {
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.paint.setColor(color);
            this.arrowSize = arrowSize;
            this.cornerRadius = cornerRadius;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            Rect bounds = getBounds();
            // The body runs from y = arrowSize down to the bottom, and the band above it holds the
            // arrow.
            canvas.drawRoundRect(new RectF(bounds.left, this.arrowSize, bounds.right, bounds.bottom), this.cornerRadius, this.cornerRadius, this.paint);
            Path path = new Path();
            // Arrow tip sits two arrow sizes left of the right edge
            float tipX = bounds.right - this.arrowSize - this.arrowSize;
            // With right = 300 and arrowSize = 10, the triangle goes (270,10) → (280,0) →
            // (290,10): its base lies on the body's top edge and its tip touches y = 0.
            path.moveTo(tipX - this.arrowSize, this.arrowSize);
            path.lineTo(tipX, 0.0f);
            path.lineTo(tipX + this.arrowSize, this.arrowSize);
            canvas.drawPath(path, this.paint);
        }
    }

    /**
     * Opens a dialog to name a new profile. Its id is one more than the largest existing key, so
     * keys {1, 4} give 5 and an empty store gives 1; the label is filled in as "Profile <id>", and
     * NewProfileListener does the creation when Create is pressed.
     */
    public void doNewProfile(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("New Profile");
        View inflate = getLayoutInflater().inflate(R.layout.text_field_outlined, null);
        builder.setView(inflate);
        TextInputLayout textInputLayout = inflate.findViewById(R.id.textFieldOutlined);
        textInputLayout.setHint("Label");
        ProfileStore instance = ProfileStore.getInstance(this);
        int maxId = 0;
        for (Integer id : instance.getProfiles().keySet()) {
            if (id > maxId) {
                maxId = id;
            }
        }
        Integer newId = maxId + 1;
        textInputLayout.getEditText().setText("Profile " + newId);
        NewProfileListener newProfileListener = new NewProfileListener(this, newId, textInputLayout, instance);
        builder.setPositiveButton("Create", newProfileListener);
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    public void doUpgrade(View view) {
        startActivity(new Intent(this, UpgradeActivity.class));
    }

    public void openFaq(MenuItem menuItem) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/static/faq.html")));
    }

    public void openPrivacyPolicy(MenuItem menuItem) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/static/privacy_policy.html")));
    }

    /**
     * Scales by the display density and rounds to the nearest pixel by adding 0.5 before
     * truncating, e.g. 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
     */
    public int dpToPx(int dp) {
        return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Adapter over the profile map passed at construction, with an ordered copy of its keys used
     * for positions; getItemId returns the profile key. The copy is rebuilt only in
     * notifyDataSetChanged, so profiles added to the map appear only after that call.
     */
    public class ProfileAdapter extends BaseAdapter {
        public ProfileStore store;
        public Map<Integer, Profile> profiles;
        public List<Integer> profileIds;

        @Override
        public Object getItem(int i) {
            return null;
        }

        public ProfileAdapter(Map<Integer, Profile> map, ProfileStore profileStore) {
            this.store = profileStore;
            this.profiles = map;
            this.profileIds = new ArrayList<>();
            this.profileIds.addAll(map.keySet());
        }

        @Override
        public int getCount() {
            return this.profileIds.size();
        }

        @Override
        public long getItemId(int i) {
            return this.profileIds.get(i);
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            boolean isActive = false;
            if (view == null) {
                view = MainActivity.this.getLayoutInflater().inflate(R.layout.profile_row_item, null);
                // Only a freshly inflated row can carry the first-run hint, and the flag is
                // cleared at once so only one row gets it; the hint is posted to run later on the
                // UI thread.
                if (MainActivity.this.showFirstRunHint) {
                    View switchView = view.findViewById(R.id.profileSwitch);
                    switchView.post(new TapHintRunnable(this, switchView));
                    MainActivity.this.showFirstRunHint = false;
                }
            }
            Profile profile = this.profiles.get(this.profileIds.get(i));
            ((TextView) view.findViewById(R.id.profileLabel)).setText(profile.label);
            final Switch profileSwitch = view.findViewById(R.id.profileSwitch);
            // The old listener is removed before setChecked, so rebinding a recycled row does not
            // fire the previous row's listener and start or stop the VPN.
            profileSwitch.setOnCheckedChangeListener(null);
            // A switch shows as on only for the active profile, and only while the service reports
            // that it is running.
            if (this.profileIds.get(i).equals(MainActivity.this.activeProfileId) && MainActivity.this.vpnRunning) {
                isActive = true;
            }
            profileSwitch.setChecked(isActive);
            profileSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    Integer num = ProfileAdapter.this.profileIds.get(i);
                    // Without access only the free regions may be switched on
                    if (isChecked && !ProfileAdapter.this.getMainActivity().hasAccess && !ProfileAdapter.this.store.getProfile(num).region.equals(Profile.Region.DE) && !ProfileAdapter.this.store.getProfile(num).region.equals(Profile.Region.OFFLINE)) {
                        // Shows the region's label in a short toast and turns the switch back off.
                        Toast.makeText(MainActivity.this.getApplicationContext(), "Selected region '" + ProfileAdapter.this.getMainActivity().getString(ProfileAdapter.this.store.getProfile(num).region.getRegionLabelRes()) + "' is premium.", 0).show();
                        profileSwitch.setChecked(false);
                        return;
                    }
                    ProfileStore profileStore = ProfileAdapter.this.store;
                    // The active id is saved to preferences only for a key that is still in the
                    // store.
                    if (profileStore.getProfiles().containsKey(num)) {
                        profileStore.preferences.edit().putInt("active_profile", num.intValue()).apply();
                    }
                    MainActivity.this.activeProfileId = num;
                    // VpnService.prepare returns an intent while VPN permission has not been
                    // granted; request code 7 is matched in onActivityResult, which then starts
                    // the service.
                    Intent prepare = VpnService.prepare(MainActivity.this.getApplicationContext());
                    if (prepare != null) {
                        MainActivity.this.startActivityForResult(prepare, 7);
                        return;
                    }
                    Intent intent = new Intent(MainActivity.this.getApplicationContext(), GalneDexService.class);
                    // The same service intent carries either the start action or the stop action,
                    // depending on the switch.
                    intent.setAction(isChecked ? "io.galnedex.START" : "io.galnedex.STOP");
                    Context applicationContext = MainActivity.this.getApplicationContext();
                    // Android 8.0 and later restrict starting services from the background, so
                    // startForegroundService is used there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        applicationContext.startForegroundService(intent);
                    } else {
                        applicationContext.startService(intent);
                    }
                }
            });
            return view;
        }

        /**
         * The key list is rebuilt from the map before redrawing, so added or removed profiles
         * change the row count.
         */
        @Override
        public void notifyDataSetChanged() {
            this.profileIds = new ArrayList<>();
            this.profileIds.addAll(this.profiles.keySet());
            super.notifyDataSetChanged();
        }

        public final MainActivity getMainActivity() {
            return MainActivity.this;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // A missing extra counts as no access.
        this.hasAccess = getIntent().getBooleanExtra("hasAccess", false);
        if (this.hasAccess) {
            findViewById(R.id.upgradeBtn).setVisibility(8);
        }
        // Static flag shared with the connection code; it is on whenever access is missing.
        VpnConnection.limitSpeed = !this.hasAccess;
        ProfileStore instance = ProfileStore.getInstance(this);
        this.profiles = instance.getProfiles();
        this.activeProfileId = instance.getActiveProfileId();
        this.profileListView = findViewById(R.id.listViewProfiles);
        this.profileListView.setAdapter(new ProfileAdapter(this.profiles, instance));
        this.profileListView.setOnItemClickListener(new ProfileItemClickListener(this));
        this.profileListView.setOnItemLongClickListener(new ProfileLongClickListener(this));
        this.profileListView.setEmptyView(findViewById(R.id.listEmptyView));
        // The first-run flag is kept in the preferences file named after the package with
        // "_preferences", the name Android uses for default shared preferences.
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        if (sharedPreferences.getBoolean("first_run", true)) {
            // A default profile is made only when the first run finds no profiles; with no keys
            // maxId stays 0, so the new profile gets id 1.
            if (this.profiles.size() == 0) {
                int maxId = 0;
                for (Integer id : instance.getProfiles().keySet()) {
                    if (id > maxId) {
                        maxId = id;
                    }
                }
                Integer newId = maxId + 1;
                instance.putProfile(newId, Profile.createDefault(newId));
                this.profiles = instance.getProfiles();
                this.activeProfileId = instance.getActiveProfileId();
                this.showFirstRunHint = true;
            }
            // The flag is cleared whether or not a profile was created, so this block runs only
            // once per install.
            sharedPreferences.edit().putBoolean("first_run", false).apply();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes this screen's listener from the shared map and resets the key, so a second pause
        // does nothing.
        Integer num = this.statusListenerKey;
        if (num != null) {
            GalneDexService.listeners.remove(num);
            this.statusListenerKey = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("App", "onResume()");
        // Snapshot of the service's static running flag; getView uses it when drawing the
        // switches.
        this.vpnRunning = GalneDexService.running;
        this.profiles = ProfileStore.getInstance(this).getProfiles();
        ((BaseAdapter) this.profileListView.getAdapter()).notifyDataSetChanged();
        VpnStateListener vpnStateListener = new VpnStateListener(this);
        // Register the listener under the first free of 8 slots
        Integer num = 0;
        while (true) {
            // Keys 0 to 7 are tried in order and the first free one is taken, e.g. with 0 and 1 in
            // use the listener gets 2; if all eight are taken nothing is registered and the key
            // stays null, so onPause has nothing to remove.
            if (num.intValue() >= 8) {
                num = null;
                break;
            } else if (!GalneDexService.listeners.containsKey(num)) {
                GalneDexService.listeners.put(num, vpnStateListener);
                break;
            } else {
                num = Integer.valueOf(num.intValue() + 1);
            }
        }
        this.statusListenerKey = num;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes a start that needed VPN permission: only request 7 with RESULT_OK starts the
        // service, while a denial or any other request goes to the default handling.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            Intent intent = new Intent(getApplicationContext(), GalneDexService.class);
            intent.setAction("io.galnedex.START");
            Context applicationContext = getApplicationContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                applicationContext.startForegroundService(intent);
                return;
            } else {
                applicationContext.startService(intent);
                return;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
