/*
 * Launches SplashActivity and follows the activity intent it starts into MainActivity, checking
 * that hasAccess and the upgrade button match the purchases the billing client reports as owned.
 * reset runs before and after each test and clears the billing client's owned purchases and
 * results, the cached profile store and the VpnConnection speed flag. All of these are static, so
 * they would otherwise carry over between tests.
 */
package io.galnedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.profile.ProfileStore;
import app.profile.VpnConnection;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Before
    @After
    public void reset() {
        BillingClientImpl.reset();
        ProfileStore.instance = null;
        VpnConnection.limitSpeed = true;
    }

    /** Launches the app as the launcher does and opens the screen that SplashActivity asks for. */
    private MainActivity launch() {
        // Idling the main looper runs the work the splash posted, so the MainActivity intent has
        // been started before it is read.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // MainActivity is built from the exact intent the splash started, so it receives whatever
        // extras the splash decided on.
        return Robolectric.buildActivity(MainActivity.class, home).setup().get();
    }

    @Test
    public void launchedUnpaidOpensMainWithoutAccess() {
        MainActivity main = launch();
        assertFalse(main.hasAccess);
        assertEquals(View.VISIBLE, main.findViewById(R.id.upgradeBtn).getVisibility());
    }

    @Test
    public void ownedPurchaseGivesAccessAndIsAcknowledged() throws Exception {
        Purchase purchase = new Purchase("{\"productId\":\"premium_monthly\",\"purchaseToken\":\"t1\",\"acknowledged\":false}");
        // The owned purchase starts out unacknowledged; launching must grant access, hide the
        // upgrade button and leave the purchase acknowledged.
        BillingClientImpl.owned.add(purchase);
        MainActivity main = launch();
        assertTrue(main.hasAccess);
        assertEquals(View.GONE, main.findViewById(R.id.upgradeBtn).getVisibility());
        assertTrue(purchase.c.getBoolean("acknowledged"));
    }

    @Test
    public void pendingPurchaseGivesNoAccess() throws Exception {
        // The same product with purchaseState 4 must not grant access.
        BillingClientImpl.owned.add(new Purchase("{\"productId\":\"premium_monthly\",\"purchaseToken\":\"t1\",\"purchaseState\":4}"));
        assertFalse(launch().hasAccess);
    }
}
