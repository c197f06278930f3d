/*
 * Lets the user choose which installed apps belong to one stored profile, whose key comes from the
 * "id" intent extra. onCreate loads the profile, sets up a list adapter that always reads
 * shownApps, and starts a worker thread that gathers the apps holding the INTERNET permission; the
 * finished list is handed back on the UI thread as both allApps and shownApps. Tapping a row
 * toggles its entry, adds its package name to profile.apps or removes it, and saves the profile to
 * the store at once. A search bar revealed from the top toolbar filters allApps by label into
 * shownApps, and closeSearch reverses the reveal and restores the status bar.
 */
package io.galnedex;

import androidx.appcompat.app.AppCompatActivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.profile.CloseSearchClickListener;
import app.profile.FinishOnClickListener;
import app.profile.Profile;
import app.profile.ProfileStore;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AppSelectActivity extends AppCompatActivity {
    /**
     * Profile key from the "id" intent extra, or -1 when the extra is missing.
     */
    public Integer profileId;
    public ProfileStore store;
    public Profile profile;
    public View progressBar;
    public ListView appsListView;
    /**
     * Rows the adapter shows: the full list, or a filtered copy while searching; it stays empty
     * until the loader thread finishes.
     */
    public List<AppEntry> shownApps;
    /**
     * Complete ordered list from the loader; it is null until loading ends, and the search
     * listener checks for that before filtering.
     */
    public List<AppEntry> allApps;
    public MaterialToolbar topAppBar;
    public MaterialToolbar searchBar;
    public EditText searchEditText;
    /**
     * Status bar colour saved when the search opens, so that closeSearch can put it back.
     */
    public int savedStatusBarColor;

    /**
     * One list row: package, icon, label and whether the package is in the profile. Entries are
     * shared between allApps and shownApps, so toggling one in a filtered view also shows in the
     * full list.
     */
    public static class AppEntry {
        public Drawable icon;
        public String label;
        public String packageName;
        public boolean selected = false;

        public AppEntry(String packageName, Drawable icon, String label) {
            this.packageName = packageName;
            this.icon = icon;
            this.label = label;
        }
    }

    /**
     * The count is the size of profile.apps, which also includes selected packages that are no
     * longer installed; zero uses its own string and any other count uses the plural resource,
     * e.g. 3 gives the quantity string for 3.
     */
    public void updateSubtitle() {
        int size = this.profile.apps.size();
        if (size == 0) {
            this.topAppBar.setSubtitle(R.string.no_app_selected);
            return;
        }
        this.topAppBar.setSubtitle(getResources().getQuantityString(R.plurals.x_app_selected, size, Integer.valueOf(size)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home/up item closes the screen; every other item goes to the default handling.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    /**
     * Setting an empty query makes the text watcher rebuild shownApps from the whole of allApps,
     * so closing the search always shows every app again.
     */
    public void closeSearch() {
        this.searchEditText.setText("");
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.searchEditText.getWindowToken(), 0);
        MaterialToolbar materialToolbar = this.searchBar;
        // Reverse circular reveal, shrinking from the full width to zero around a point at 95% of
        // the width and half the height, the same centre the opening reveal uses.
        Animator createCircularReveal = ViewAnimationUtils.createCircularReveal(materialToolbar, (int) (materialToolbar.getWidth() * 0.95), this.searchBar.getHeight() / 2, (float) this.searchBar.getWidth(), 0.0f);
        // The bar is hidden only when the animation ends, because hiding it earlier would cut the
        // animation off.
        createCircularReveal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                AppSelectActivity.this.searchBar.setVisibility(View.GONE);
            }
        });
        createCircularReveal.start();
        // Puts back the saved colour and clears the light-status-bar flag, which undoes what the
        // search-open handler set.
        Window window = getWindow();
        window.setStatusBarColor(this.savedStatusBarColor);
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search first, and leaves the screen only when no search is open.
        if (this.searchBar.getVisibility() == View.VISIBLE) {
            closeSearch();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.profileId = getIntent().getIntExtra("id", -1);
        this.store = ProfileStore.getInstance(this);
        this.profile = this.store.getProfile(this.profileId);
        // If the store returns no profile for the id, including the -1 default, nothing is built
        // and the screen closes; finish() does not end onCreate, hence the return.
        if (this.profile == null) {
            finish();
            return;
        }
        // Created before the adapter is attached, so getCount has an empty list to report until
        // loading finishes.
        this.shownApps = new ArrayList<>();
        setContentView(R.layout.activity_app_select);
        this.topAppBar = (MaterialToolbar) findViewById(R.id.topAppBar);
        this.searchBar = (MaterialToolbar) findViewById(R.id.topAppBarSearch);
        this.searchEditText = (EditText) findViewById(R.id.topAppBarSearchEditText);
        this.progressBar = findViewById(R.id.progressBar);
        this.appsListView = (ListView) findViewById(R.id.appsListView);
        // The adapter reads the shownApps field on every call, so assigning a new list and calling
        // notifyDataSetChanged is enough to change what is shown.
        this.appsListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return AppSelectActivity.this.shownApps.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return (long) i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // Recycled rows are reused, and every field is bound again below, so a reused row
                // never keeps another app's icon, label or check state.
                if (view == null) {
                    view = AppSelectActivity.this.getLayoutInflater().inflate(R.layout.app_row_item, (ViewGroup) null);
                }
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                TextView textView = (TextView) view.findViewById(R.id.textView);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                AppEntry appEntry = AppSelectActivity.this.shownApps.get(i);
                imageView.setImageDrawable(appEntry.icon);
                textView.setText(appEntry.label);
                checkBox.setChecked(appEntry.selected);
                // Skips the checkbox animation, so a recycled row shows its new state at once
                // instead of animating from the previous row's state.
                checkBox.jumpDrawablesToCurrentState();
                return view;
            }
        });
        // A tap keeps three things in step: the entry's flag, the checkbox in the tapped row and
        // profile.apps. The profile is written to the store on every tap, and then the subtitle
        // count is refreshed.
        this.appsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                AppEntry appEntry = AppSelectActivity.this.shownApps.get(i);
                appEntry.selected = !appEntry.selected;
                checkBox.setChecked(appEntry.selected);
                if (appEntry.selected) {
                    AppSelectActivity.this.profile.apps.add(appEntry.packageName);
                } else {
                    AppSelectActivity.this.profile.apps.remove(appEntry.packageName);
                }
                AppSelectActivity appSelectActivity = AppSelectActivity.this;
                appSelectActivity.store.putProfile(appSelectActivity.profileId, appSelectActivity.profile);
                AppSelectActivity.this.updateSubtitle();
            }
        });
        // The package scan and the icon and label loading run on a worker thread; only the
        // finished list is handed to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppSelectActivity activity = AppSelectActivity.this;
                PackageManager packageManager = activity.getPackageManager();
                // Selected apps come first, then launchable apps, then the rest
                final List<AppEntry> selectedApps = new ArrayList<>();
                List<AppEntry> launchableApps = new ArrayList<>();
                List<AppEntry> otherApps = new ArrayList<>();
                String packageName = activity.getPackageName();
                // Only packages holding the INTERNET permission are offered, and this app's own
                // package is skipped in the loop.
                List<PackageInfo> packagesHoldingPermissions = packageManager.getPackagesHoldingPermissions(new String[]{"android.permission.INTERNET"}, PackageManager.GET_META_DATA);
                // Starts with every selected package; those found in the scan are removed, leaving
                // the selected packages that the permission query did not return.
                HashSet<String> unlistedApps = new HashSet<>();
                unlistedApps.addAll(activity.profile.apps);
                for (PackageInfo next : packagesHoldingPermissions) {
                    if (next.packageName.equals(packageName)) {
                        continue;
                    }
                    ApplicationInfo applicationInfo = next.applicationInfo;
                    if (applicationInfo == null) {
                        continue;
                    }
                    AppEntry appEntry = new AppEntry(next.packageName, applicationInfo.loadIcon(packageManager), applicationInfo.loadLabel(packageManager).toString());
                    // Selection is checked before launchability, so a selected app that can also
                    // be launched is listed once, in the selected group.
                    if (activity.profile.apps.contains(applicationInfo.packageName)) {
                        appEntry.selected = true;
                        selectedApps.add(appEntry);
                        unlistedApps.remove(applicationInfo.packageName);
                    } else if (packageManager.getLaunchIntentForPackage(applicationInfo.packageName) != null) {
                        launchableApps.add(appEntry);
                    } else {
                        otherApps.add(appEntry);
                    }
                }
                // Selected packages that were not found among the apps above
                for (String name : unlistedApps) {
                    Drawable drawable = null;
                    String label;
                    // Packages that were not found still get a selected row so they can be
                    // deselected. If the lookup fails, the label falls back to the package name
                    // and the icon stays null; if only the icon fails to load, the real label is
                    // kept.
                    try {
                        ApplicationInfo applicationInfo2 = packageManager.getApplicationInfo(name, PackageManager.GET_META_DATA);
                        label = applicationInfo2.loadLabel(packageManager).toString();
                        try {
                            drawable = applicationInfo2.loadIcon(packageManager);
                        } catch (Exception ignored) {
                        }
                    } catch (Exception ignored) {
                        label = name;
                    }
                    AppEntry appEntry2 = new AppEntry(name, drawable, label);
                    appEntry2.selected = true;
                    selectedApps.add(appEntry2);
                }
                // The full list is selected apps first, then launchable apps, then the rest; each
                // group keeps the order the package manager returned.
                selectedApps.addAll(launchableApps);
                selectedApps.addAll(otherApps);
                AppSelectActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppSelectActivity.this.progressBar.setVisibility(View.GONE);
                        AppSelectActivity appSelectActivity = AppSelectActivity.this;
                        // Both fields refer to the same list; a search later assigns a new list to
                        // shownApps, so allApps itself is never changed.
                        appSelectActivity.allApps = appSelectActivity.shownApps = selectedApps;
                        ((BaseAdapter) appSelectActivity.appsListView.getAdapter()).notifyDataSetChanged();
                    }
                });
            }
        }).start();
        // The subtitle depends only on profile.apps, so it can be set before the app list has
        // loaded.
        updateSubtitle();
        this.topAppBar.setNavigationOnClickListener(new FinishOnClickListener(this));
        // Any item on the top bar opens the search: the query is cleared, the field gets focus and
        // the keyboard, and the search bar grows from zero to full width around the same centre
        // that closeSearch uses.
        this.topAppBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                AppSelectActivity appSelectActivity = AppSelectActivity.this;
                appSelectActivity.searchEditText.setText("");
                appSelectActivity.searchEditText.requestFocus();
                ((InputMethodManager) appSelectActivity.getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(appSelectActivity.searchEditText, InputMethodManager.SHOW_IMPLICIT);
                MaterialToolbar materialToolbar = appSelectActivity.searchBar;
                Animator createCircularReveal = ViewAnimationUtils.createCircularReveal(materialToolbar, (int) (materialToolbar.getWidth() * 0.95), appSelectActivity.searchBar.getHeight() / 2, 0.0f, (float) appSelectActivity.searchBar.getWidth());
                // The bar is made visible before the animation starts, so the reveal is drawn.
                appSelectActivity.searchBar.setVisibility(View.VISIBLE);
                createCircularReveal.start();
                Window window = appSelectActivity.getWindow();
                // The current colour is saved before it is overwritten, so that closeSearch can
                // restore it.
                appSelectActivity.savedStatusBarColor = window.getStatusBarColor();
                window.setStatusBarColor(Color.WHITE);
                // In night mode the bar becomes dark grey with no light flag. In day mode it stays
                // white and gets the light flag, so the icons turn dark. When night mode is
                // undefined it stays white without the flag.
                int nightMode = appSelectActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (nightMode != Configuration.UI_MODE_NIGHT_NO) {
                    if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
                        window.setStatusBarColor(Color.rgb(40, 40, 40));
                    }
                    return true;
                }
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                return true;
            }
        });
        this.searchBar.setNavigationOnClickListener(new CloseSearchClickListener(this));
        this.searchBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the clear action is handled; emptying the query refilters the list through
                // the text watcher.
                if (menuItem.getItemId() != R.id.action_clear) {
                    return false;
                }
                AppSelectActivity.this.searchEditText.setText("");
                return true;
            }
        });
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The clear button is shown only while the query is not empty.
                if (charSequence.toString().length() > 0) {
                    AppSelectActivity.this.searchBar.getMenu().findItem(R.id.action_clear).setVisible(true);
                } else {
                    AppSelectActivity.this.searchBar.getMenu().findItem(R.id.action_clear).setVisible(false);
                }
                // Before loading ends allApps is null, so typing only updates the clear button and
                // the list is not filtered.
                if (AppSelectActivity.this.allApps != null) {
                    String lowerCase = charSequence.toString().toLowerCase();
                    long currentTimeMillis = System.currentTimeMillis();
                    // Filters into a new list instead of clearing shownApps in place, because
                    // shownApps may be the same list as allApps. The match is a case-insensitive
                    // substring test on the label, so "cam" matches "Camera" and an empty query
                    // matches every app.
                    AppSelectActivity.this.shownApps = new ArrayList<>();
                    for (int index = 0; index < AppSelectActivity.this.allApps.size(); index++) {
                        if (AppSelectActivity.this.allApps.get(index).label.toLowerCase().contains(lowerCase)) {
                            AppSelectActivity appSelectActivity = AppSelectActivity.this;
                            appSelectActivity.shownApps.add(appSelectActivity.allApps.get(index));
                        }
                    }
                    long currentTimeMillis2 = System.currentTimeMillis();
                    Log.d("PERF", "searched for '" + ((Object) charSequence) + "' in " + (currentTimeMillis2 - currentTimeMillis) + "ms");
                    ((BaseAdapter) AppSelectActivity.this.appsListView.getAdapter()).notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
}
