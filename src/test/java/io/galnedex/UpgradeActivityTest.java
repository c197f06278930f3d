/*
 * Tests UpgradeActivity against the billing client, whose static setup result, purchase and owned
 * list reset clears before and after each test. The screen switches between an offer scene and an
 * error scene. click presses the button at child index 1 of a scene and idles the looper, and
 * shown reads a scene's visibility. subscribe presses Subscribe and checks that the started screen
 * carries a BUY_INTENT extra. It then runs ProxyBillingActivity on that intent so the purchase
 * flow finishes inside the test.
 */
package io.galnedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
    @Before
    @After
    public void reset() {
        BillingClientImpl.reset();
    }

    private static UpgradeActivity open() {
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        // Idling lets the posted billing setup finish, so the scene it chooses is visible before
        // any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return upgrade;
    }

    /** Clicks the button of a scene (Try again, Subscribe). */
    private static void click(UpgradeActivity upgrade, int scene) {
        ((ViewGroup) upgrade.findViewById(scene)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int shown(UpgradeActivity upgrade, int scene) {
        return upgrade.findViewById(scene).getVisibility();
    }

    /** Subscribes, and runs the purchase screen that doPurchase starts as the host would. */
    private static UpgradeActivity subscribe() {
        UpgradeActivity upgrade = open();
        click(upgrade, R.id.scene_upgrade);
        Intent screen = shadowOf(upgrade).getNextStartedActivity();
        assertNotNull(screen.getParcelableExtra("BUY_INTENT"));
        Robolectric.buildActivity(ProxyBillingActivity.class, screen).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return upgrade;
    }

    @Test
    public void offerShowsPriceAndNavigationCloses() {
        UpgradeActivity upgrade = open();
        assertEquals(View.VISIBLE, shown(upgrade, R.id.scene_upgrade));
        assertEquals("3 days free, then €4.99/month", ((TextView) upgrade.findViewById(R.id.textViewPrice)).getText().toString());
        Ui.clickNavigation(upgrade.findViewById(R.id.topAppBar));
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void failedSetupShowsErrorAndTryAgainRetries() {
        BillingResult unavailable = new BillingResult();
        // With this setup result, open must show the error scene and hide the offer. After reset
        // restores the default result, Try again must run setup again and show the offer.
        unavailable.a = 3;
        BillingClientImpl.setupResult = unavailable;
        UpgradeActivity upgrade = open();
        assertEquals(View.VISIBLE, shown(upgrade, R.id.scene_error));
        assertEquals(View.GONE, shown(upgrade, R.id.scene_upgrade));

        BillingClientImpl.reset();
        click(upgrade, R.id.scene_error);
        assertEquals(View.VISIBLE, shown(upgrade, R.id.scene_upgrade));
    }

    @Test
    public void purchaseIsAcknowledgedAndRestartsAtSplash() throws Exception {
        // An unacknowledged purchase completed through the flow must end up owned and
        // acknowledged, and the screen must restart at SplashActivity, where access is decided.
        BillingClientImpl.purchase = new Purchase("{\"productId\":\"premium_monthly\",\"purchaseToken\":\"t1\",\"acknowledged\":false}");
        UpgradeActivity upgrade = subscribe();
        assertTrue(BillingClientImpl.owned.get(0).c.getBoolean("acknowledged"));
        assertEquals(SplashActivity.class.getName(), shadowOf(upgrade).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpaidPurchaseBuysNothing() {
        // With no purchase set, the flow must leave nothing owned and start no further screen.
        UpgradeActivity upgrade = subscribe();
        assertTrue(BillingClientImpl.owned.isEmpty());
        assertNull(shadowOf(upgrade).getNextStartedActivity());
    }
}
