/*
 * Tests AppSelectActivity with four installed apps and a saved inclusive profile, id 3, that
 * selects mail and a package that is not installed. The setup waits for the app list to load. Each
 * test then drives the list, the search bar or the back key and checks the shown entries, the
 * subtitle and the saved profile.
 */
package io.galnedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;

import app.profile.Profile;
import app.profile.ProfileStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppSelectActivityTest {
    AppSelectActivity activity;

    /**
     * Installs a package with the given label; internet decides whether it requests INTERNET, and
     * launchable adds a main activity with a MAIN and LAUNCHER filter.
     */
    void install(String packageName, String label, boolean internet, boolean launchable) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.requestedPermissions = internet ? new String[] {"android.permission.INTERNET"} : new String[0];
        packages.installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            packages.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, filter);
        }
    }

    @Before
    public void open() throws InterruptedException {
        // Cleared so that the singleton store is rebuilt for this test's application.
        ProfileStore.instance = null;
        Profile profile = Profile.createDefault(3);
        profile.filter = Profile.ProfileFilter.INCLUSIVE;
        profile.apps.addAll(Arrays.asList("com.example.mail", "com.example.gone"));
        ProfileStore.getInstance(RuntimeEnvironment.getApplication()).putProfile(3, profile);
        install("com.example.clock", "Clock", true, false);
        install("com.example.camera", "Camera", true, true);
        install("com.example.mail", "Mail", true, false);
        // Calculator requests no INTERNET and never appears in the list below.
        install("com.example.calc", "Calculator", false, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppSelectActivity.class).putExtra("id", 3);
        activity = Robolectric.buildActivity(AppSelectActivity.class, intent).setup().get();
        // Polls up to 100 times, 20 ms apart, about 2 seconds in all, idling the main looper so
        // posted work runs until the progress bar is no longer visible.
        for (int i = 0; i < 100 && activity.progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void reset() {
        ProfileStore.instance = null;
    }

    List<String> shown() {
        List<String> names = new ArrayList<>();
        for (AppSelectActivity.AppEntry entry : activity.shownApps) {
            names.add(entry.packageName);
        }
        return names;
    }

    /**
     * Advances the main looper by one second, so the search bar can finish hiding.
     */
    void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void listsSelectedThenLaunchableThenOtherAppsAndTapToggles() {
        // Selected apps come first, the missing one included, then the launchable Camera, then
        // Clock.
        assertEquals(Arrays.asList("com.example.mail", "com.example.gone", "com.example.camera", "com.example.clock"), shown());
        assertEquals("2 apps selected", activity.topAppBar.getSubtitle().toString());
        ListView list = activity.appsListView;
        // Position 2 is Camera and selects it, and position 0 is Mail and deselects it, so the
        // count stays at 2.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(new HashSet<>(Arrays.asList("com.example.gone", "com.example.camera")), new ProfileStore(activity).getProfile(3).apps);
        assertEquals("2 apps selected", activity.topAppBar.getSubtitle().toString());
    }

    @Test
    public void searchFiltersByLabelAndClears() {
        MenuBuilder menu = (MenuBuilder) activity.topAppBar.getMenu();
        // Item 0 of the top bar menu opens the search bar.
        menu.performItemAction(menu.getItem(0), 0);
        assertEquals(View.VISIBLE, activity.searchBar.getVisibility());
        activity.searchEditText.setText("CA");
        // The upper-case query still matches only Camera, so matching ignores case.
        assertEquals(Arrays.asList("com.example.camera"), shown());
        // Clear is shown only while there is text; clearing restores all four entries and hides it
        // again.
        assertTrue(activity.searchBar.getMenu().findItem(R.id.action_clear).isVisible());
        activity.searchBar.getMenu().performIdentifierAction(R.id.action_clear, 0);
        assertEquals(4, shown().size());
        assertFalse(activity.searchBar.getMenu().findItem(R.id.action_clear).isVisible());
        // The search bar's navigation button closes search.
        Ui.clickNavigation(activity.searchBar);
        animate();
        assertEquals(View.GONE, activity.searchBar.getVisibility());
    }

    @Test
    public void backClosesSearchFirstThenTheScreen() {
        MenuBuilder menu = (MenuBuilder) activity.topAppBar.getMenu();
        menu.performItemAction(menu.getItem(0), 0);
        activity.searchEditText.setText("mail");
        // The first back press only closes search and clears the filter, and the second finishes
        // the activity.
        activity.onBackPressed();
        animate();
        assertEquals(View.GONE, activity.searchBar.getVisibility());
        assertEquals(4, shown().size());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
