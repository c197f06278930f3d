package io.galnedex.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import io.galnedex.MainActivity;
import io.galnedex.R;
import io.galnedex.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for Android's launcher (Robolectric is the host here): launches SplashActivity as the
 * launcher would, lets the billing stand-in answer, starts the activity that SplashActivity asked
 * for and prints what the main screen shows. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
        // Waits at most 250 rounds of 20 ms, about 5 s, for the next start; Android sets no such
        // limit.
        for (int i = 0; i < 250 && splash.peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = splash.getNextStartedActivity();
        // Builds MainActivity whatever component the intent names; Android would start the named
        // one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + main.getClass().getSimpleName() + " (hasAccess=" + main.hasAccess + ")");
        ListView list = main.profileListView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.profileLabel)).getText()
                    + "  [" + (((Switch) row.findViewById(R.id.profileSwitch)).isChecked() ? "on" : "off") + "]");
        }
        System.out.println("  Upgrade button " + (main.findViewById(R.id.upgradeBtn).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }
}
