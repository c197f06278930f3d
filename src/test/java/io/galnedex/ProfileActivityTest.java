/*
 * Tests ProfileActivity on profile id 5, which open puts into a fresh ProfileStore before building
 * the activity with that id. Fields sit in two containers, main and advanced, and are addressed by
 * child index; value reads the second title line of a row. Edits go through the Ui dialog helpers.
 * stored checks each result against a new ProfileStore read from preferences rather than the
 * cached instance, which shows that the edit persisted. The last test also checks that an unknown
 * id finishes the activity during create.
 */
package io.galnedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.profile.Profile;
import app.profile.ProfileStore;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    ActivityController<ProfileActivity> controller;
    ProfileActivity activity;

    @Before
    public void open() {
        // Clearing the cached instance makes getInstance build a new store. The profile must be
        // put before the activity is created, because creation with an id the store lacks finishes
        // the screen, as the last test shows.
        ProfileStore.instance = null;
        ProfileStore.getInstance(RuntimeEnvironment.getApplication()).putProfile(5, Profile.createDefault(5));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("id", 5);
        controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void reset() {
        ProfileStore.instance = null;
    }

    void clickField(int container, int index) {
        ((ViewGroup) activity.findViewById(container)).getChildAt(index).performClick();
    }

    /**
     * Reads the second title line of the row at the given index in the given container, where each
     * field shows its current value.
     */
    String value(int container, int index) {
        return ((TextView) ((ViewGroup) activity.findViewById(container)).getChildAt(index).findViewById(R.id.prefItemViewTitle2)).getText().toString();
    }

    /** The profile as a new start of the app reads it back from its preferences. */
    Profile stored() {
        return new ProfileStore(activity).getProfile(5);
    }

    /**
     * Returns the resource id the flag image was created from, so tests can compare it with
     * R.drawable ids.
     */
    int flag() {
        return shadowOf(activity.regionFlag.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheProfileAndRefreshesOnResume() {
        // These are the defaults from Profile.createDefault(5). The DNS row lists its two servers
        // one per line, in any order, hence the set comparison.
        assertEquals("Profile 5", value(R.id.profileFieldsContainer, 0));
        assertEquals("Germany", value(R.id.profileFieldsContainer, 1));
        assertEquals(R.drawable.ic_de, flag());
        assertEquals("All apps", value(R.id.profileFieldsContainer, 2));
        assertEquals("No app selected", value(R.id.profileFieldsContainer, 3));
        assertFalse(activity.selectedAppsRow.isEnabled());
        assertEquals(new HashSet<>(Arrays.asList("8.8.8.8", "8.8.4.4")), new HashSet<>(Arrays.asList(value(R.id.profileFieldsContainerAdvanced, 0).split("\n"))));
        assertEquals("1400", value(R.id.profileFieldsContainerAdvanced, 1));

        // The profile object is changed in place, and cycling pause and resume must redraw the
        // apps count, the filter text and the enabled state of the apps row.
        activity.profile.apps.add("com.example.mail");
        activity.profile.filter = Profile.ProfileFilter.EXCLUSIVE;
        controller.pause().resume();
        assertEquals("1 app selected", value(R.id.profileFieldsContainer, 3));
        assertEquals("All apps except selected", value(R.id.profileFieldsContainer, 2));
        assertTrue(activity.selectedAppsRow.isEnabled());
    }

    @Test
    public void editsLabelRegionAndDns() {
        clickField(R.id.profileFieldsContainer, 0);
        Ui.enter("Home");
        assertEquals("Home", value(R.id.profileFieldsContainer, 0));
        assertEquals("Home", stored().label);

        // In the region dialog item 2 is Finland, and both the flag and the stored region must
        // follow the choice.
        clickField(R.id.profileFieldsContainer, 1);
        Ui.choose(2);
        assertEquals("Finland", value(R.id.profileFieldsContainer, 1));
        assertEquals(R.drawable.ic_fi, flag());
        assertEquals(Profile.Region.FI, stored().region);

        clickField(R.id.profileFieldsContainerAdvanced, 0);
        // An entry separated by comma and space must be split into two trimmed servers; the set
        // ignores their order.
        Ui.enter("1.1.1.1, 9.9.9.9");
        assertEquals(new HashSet<>(Arrays.asList("1.1.1.1", "9.9.9.9")), stored().dnsServers);
    }

    @Test
    public void splitModeEnablesTheAppsRowWhichOpensAppSelection() {
        // Item 1 of the filter dialog selects only the chosen apps, which enables row 3; clicking
        // that row opens AppSelectActivity for profile 5.
        clickField(R.id.profileFieldsContainer, 2);
        Ui.choose(1);
        assertEquals("Only selected apps", value(R.id.profileFieldsContainer, 2));
        assertEquals(Profile.ProfileFilter.INCLUSIVE, stored().filter);
        clickField(R.id.profileFieldsContainer, 3);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppSelectActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(5, opened.getIntExtra("id", -1));
    }

    @Test
    public void mtuIsCappedAndNonNumbersIgnored() {
        clickField(R.id.profileFieldsContainerAdvanced, 1);
        // Values are clamped to the range 576 to 1500, with a toast naming the new value: 9000
        // becomes 1500 and 100 becomes 576.
        Ui.enter("9000");
        assertEquals("Capped mtu to 1500", ShadowToast.getTextOfLatestToast());
        assertEquals(1500, stored().mtu);
        clickField(R.id.profileFieldsContainerAdvanced, 1);
        Ui.enter("100");
        assertEquals("Capped mtu to 576", ShadowToast.getTextOfLatestToast());
        assertEquals("576", value(R.id.profileFieldsContainerAdvanced, 1));
        clickField(R.id.profileFieldsContainerAdvanced, 1);
        // Text that does not parse as a number leaves the previous 576 in place.
        Ui.enter("12a");
        assertEquals(576, activity.profile.mtu);
    }

    @Test
    public void deleteAsksThenRemovesAndCloses() {
        Toolbar toolbar = activity.findViewById(R.id.topAppBar);
        // The delete item opens a confirmation first. The negative button must keep the screen
        // open; the positive one must remove id 5 from preferences and finish.
        toolbar.getMenu().performIdentifierAction(R.id.action_mydelete, 0);
        Ui.press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        toolbar.getMenu().performIdentifierAction(R.id.action_mydelete, 0);
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        assertNull(stored());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void navigationIconClosesAndUnknownProfileIsNotShown() {
        // The navigation icon finishes the screen. A second activity, built only up to create with
        // id 99 that the store lacks, must already be finishing.
        Ui.clickNavigation(activity.findViewById(R.id.topAppBar));
        assertTrue(activity.isFinishing());
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("id", 99);
        assertTrue(Robolectric.buildActivity(ProfileActivity.class, unknown).create().get().isFinishing());
    }
}
