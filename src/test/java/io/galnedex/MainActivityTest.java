/*
 * Drives MainActivity through Robolectric: the first-run profile and hint, the new-profile dialog,
 * row taps and long presses, the connect switch with and without access and VPN permission, status
 * listeners, and the upgrade and menu pages. Tests share state through static fields:
 * ProfileStore.instance, and the GalneDexService listeners and running flag. reset clears these
 * before and after every test, so no test sees another's profiles or listeners. start passes the
 * hasAccess extra, runs setup and idles the main looper, so posted work such as the hint popup has
 * finished before any assertion.
 */
package io.galnedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import app.profile.Profile;
import app.profile.ProfileStore;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Running both before and after keeps a failing test from leaking its store or listeners into
     * the next test.
     */
    @Before
    @After
    public void reset() {
        ProfileStore.instance = null;
        GalneDexService.listeners.clear();
        GalneDexService.running = false;
    }

    ActivityController<MainActivity> controller;

    /**
     * The controller is kept in a field so a test can pause the activity later, as the listener
     * test does.
     */
    MainActivity start(boolean hasAccess) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("hasAccess", hasAccess);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Builds the row through the adapter with no view to reuse, so the test does not depend on the
     * list having laid out its children.
     */
    static View row(MainActivity activity, int position) {
        ListView list = activity.profileListView;
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Takes the oldest started service intent not yet taken, or null when there is none; each call
     * consumes one intent.
     */
    static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void firstRunCreatesProfileOneAndShowsTheTapHint() {
        MainActivity activity = start(false);
        assertEquals("Profile 1", ((TextView) row(activity, 0).findViewById(R.id.profileLabel)).getText().toString());
        assertEquals("Profile 1", ProfileStore.getInstance(activity).getProfile(1).label);
        PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Tap to connect", ((TextView) hint.getContentView()).getText().toString());
        assertTrue(hint.getBackground() instanceof MainActivity.ArrowBubbleDrawable);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upgradeBtn).getVisibility());

        // Dropping the cached store and starting again checks that a second launch reads the saved
        // Profile 1 back and adds no second profile.
        ProfileStore.instance = null;
        start(false);
        assertEquals(1, ProfileStore.getInstance(activity).getProfiles().size());
    }

    @Test
    public void newProfileDialogCreatesAndOpensTheProfile() {
        MainActivity activity = start(false);
        View upgrade = activity.findViewById(R.id.upgradeBtn);
        ViewGroup buttons = (ViewGroup) upgrade.getParent();
        // The new-profile button is found as the sibling right after the upgrade button in the
        // same parent.
        buttons.getChildAt(buttons.indexOfChild(upgrade) + 1).performClick();
        EditText label = ((TextInputLayout) Ui.dialog().findViewById(R.id.textFieldOutlined)).getEditText();
        // While Profile 1 exists the dialog prefills Profile 2, and entering Work must save it
        // under id 2 and open ProfileActivity with id 2.
        assertEquals("Profile 2", label.getText().toString());
        Ui.enter("Work");
        assertEquals("Work", ProfileStore.getInstance(activity).getProfile(2).label);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("id", -1));
    }

    @Test
    public void rowTapOpensProfileAndLongPressToasts() {
        MainActivity activity = start(false);
        ListView list = activity.profileListView;
        // The item id comes from the adapter, and the opened screen must carry id 1, the first-run
        // profile.
        list.performItemClick(row(activity, 0), 0, list.getAdapter().getItemId(0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("id", -1));
        list.getOnItemLongClickListener().onItemLongClick(list, row(activity, 0), 0, 1);
        assertEquals("Long pressed 0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void premiumRegionIsRefusedWithoutAccess() {
        MainActivity activity = start(false);
        // The region is set on the profile object the store returns, and the switch is expected to
        // read that change when clicked.
        ProfileStore.getInstance(activity).getProfile(1).region = Profile.Region.US;
        Switch toggle = row(activity, 0).findViewById(R.id.profileSwitch);
        toggle.performClick();
        assertEquals("Selected region 'United States' is premium.", ShadowToast.getTextOfLatestToast());
        // A refused connect must leave the switch off and start neither the permission request nor
        // the service.
        assertFalse(toggle.isChecked());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(nextService());
    }

    @Test
    public void connectAsksVpnPermissionThenStartsTheService() {
        MainActivity activity = start(false);
        row(activity, 0).findViewById(R.id.profileSwitch).performClick();
        // Without prior permission the switch first starts an activity for result with request
        // code 7, and no service starts yet.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, ask.requestCode);
        assertNull(nextService());
        // Delivering RESULT_OK must start GalneDexService with the START action and mark profile 1
        // as active.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        Intent started = nextService();
        assertEquals("io.galnedex.START", started.getAction());
        assertEquals(GalneDexService.class.getName(), started.getComponent().getClassName());
        assertEquals(Integer.valueOf(1), ProfileStore.getInstance(activity).getActiveProfileId());
    }

    @Test
    public void switchStartsAndStopsOncePermitted() {
        // A null prepare result stands for permission already held, so the switch starts the
        // service with no request. hasAccess true also hides the upgrade button, and the JP region
        // is accepted.
        ShadowVpnService.setPrepareResult(null);
        MainActivity activity = start(true);
        assertEquals(View.GONE, activity.findViewById(R.id.upgradeBtn).getVisibility());
        ProfileStore.getInstance(activity).getProfile(1).region = Profile.Region.JP;
        Switch toggle = row(activity, 0).findViewById(R.id.profileSwitch);
        toggle.performClick();
        assertEquals("io.galnedex.START", nextService().getAction());
        // A second click on the same switch must send STOP rather than START.
        toggle.performClick();
        assertEquals("io.galnedex.STOP", nextService().getAction());
    }

    @Test
    public void statusListenersRedrawTheSwitches() {
        MainActivity activity = start(false);
        // Resuming registers exactly one listener. Calling it with true or false must redraw the
        // row switches, and pausing must unregister it.
        assertEquals(1, GalneDexService.listeners.size());
        GalneDexService.listeners.values().iterator().next().onStatusChanged(true);
        assertTrue(((Switch) row(activity, 0).findViewById(R.id.profileSwitch)).isChecked());
        GalneDexService.listeners.values().iterator().next().onStatusChanged(false);
        assertFalse(((Switch) row(activity, 0).findViewById(R.id.profileSwitch)).isChecked());
        controller.pause();
        assertTrue(GalneDexService.listeners.isEmpty());
    }

    @Test
    public void upgradeButtonAndMenuPagesOpen() {
        MainActivity activity = start(false);
        activity.findViewById(R.id.upgradeBtn).performClick();
        assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The toolbar is the first child of the list's parent. Menu items 0 and 1 must each start
        // an activity whose data is the FAQ page and the privacy policy page.
        Toolbar toolbar = (Toolbar) ((ViewGroup) activity.findViewById(R.id.listViewProfiles).getParent()).getChildAt(0);
        MenuBuilder menu = (MenuBuilder) toolbar.getMenu();
        menu.performItemAction(menu.getItem(0), 0);
        assertEquals("https://app.example/static/faq.html", shadowOf(activity).getNextStartedActivity().getDataString());
        menu.performItemAction(menu.getItem(1), 0);
        assertEquals("https://app.example/static/privacy_policy.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
