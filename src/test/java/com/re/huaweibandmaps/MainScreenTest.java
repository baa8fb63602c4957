/*
 * These tests cover MainActivity's own screen. They check the service button against the stored
 * configuration and a running NotificationListener, and the dialogs the activity shows on
 * successive starts. They also check the purchase row with its billing callback, and the rows that
 * open the other screens. Each test builds the activity through Screens and reads results back
 * through Robolectric shadows: stored configuration, toasts, posted notifications and started
 * Intents.
 */
package com.re.huaweibandmaps;

import static com.re.huaweibandmaps.Screens.app;
import static com.re.huaweibandmaps.Screens.currentFragment;
import static com.re.huaweibandmaps.Screens.idle;
import static com.re.huaweibandmaps.Screens.startMain;
import static com.re.huaweibandmaps.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import com.re.huaweibandmaps.fragments.ConfigurationFragment;
import com.re.huaweibandmaps.fragments.HelpFragment;
import com.re.huaweibandmaps.fragments.ProblemSolverFragment;
import com.re.huaweibandmaps.services.NotificationListener;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: the main screen's service button, start-up dialogs, purchase and links. */
public class MainScreenTest extends FreshInstall {

    @Test
    public void serviceButtonTurnsTheServiceOffSavesAndTellsTheRunningListener() throws Exception {
        NotificationListener service = Robolectric.buildService(NotificationListener.class).create().get();
        // onListenerConnected leaves exactly one notification posted. Turning the service off must
        // stop the foreground state and remove that notification.
        service.onListenerConnected();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        MainActivity main = startMain();
        // The button is a group whose first child is the label, so the label's text and colour are
        // read from that child.
        TextView button = (TextView) ((android.view.ViewGroup) main.findViewById(R.id.service_button)).getChildAt(0);
        assertEquals("ON", button.getText().toString());
        tap(main, R.id.service_button);

        assertFalse(Screens.savedConfiguration().isAppActive());
        assertEquals("OFF", button.getText().toString());
        assertEquals(main.getColor(R.color.service_button_off), button.getCurrentTextColor());
        assertEquals("Service off: no directions will be sent", ShadowToast.getTextOfLatestToast());
        // The test makes no call on the service after the tap, so the screen's tap alone must
        // reach the running listener.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void startUpAsksForNotificationAccessAndFromTheThirdStartForAReview() {
        // Marking the introduction as finished skips onboarding, so the first start shows the
        // notification-access dialog instead.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("INTRODUCTION_FINISHED_KEY", true).apply();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals("Notification access", ((TextView) Screens.latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        Screens.clickPositive();
        // The positive button opens the notification-listener settings for result.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(first).getNextStartedActivityForResult().intent.getAction());

        // The second start shows a dialog that is kept only for comparison. The third start must
        // show a different one, the review request.
        startMain();
        Dialog second = Screens.latestDialog();
        startMain();
        Dialog review = Screens.latestDialog();
        assertNotEquals(second, review);
        // Neutral postpones the request. The fourth start shows a new dialog, and its positive
        // button opens the store page for the app's package.
        Screens.clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        MainActivity fourth = startMain();
        assertNotEquals(review, Screens.latestDialog());
        Screens.clickPositive();
        assertEquals("market://details?id=com.re.huaweibandmaps", shadowOf(fourth).getNextStartedActivity().getDataString());
        // After that answer, a fifth start shows no new dialog, so the latest dialog is still the
        // answered one.
        Dialog answered = Screens.latestDialog();
        startMain();
        assertEquals(answered, Screens.latestDialog());
    }

    @Test
    public void purchaseRowStartsTheBillingFlowAndAPurchaseHidesIt() throws Exception {
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.purchase_item).getVisibility());
        tap(main, R.id.purchase_item);
        // Confirming the dialog only starts the billing flow, so the app stays unlicensed and the
        // row stays visible. The positive choice is appended to the log file in the files
        // directory.
        Screens.clickPositive();
        assertFalse(main.isLicensed());
        assertEquals(View.VISIBLE, main.findViewById(R.id.purchase_item).getVisibility());
        assertTrue(new String(Files.readAllBytes(new File(app().getFilesDir(), "loggly.log").toPath())).contains("\"purchase_popup\":\"positive\""));

        // Passing a purchase to the billing callback licenses the app and hides the row.
        main.onBillingPurchaseResult(Screens.purchase());
        assertTrue(main.isLicensed());
        assertEquals(View.GONE, main.findViewById(R.id.purchase_item).getVisibility());
    }

    @Test
    public void rowsOpenHelpConfigurationTestAndInformation() {
        MainActivity main = startMain();
        tap(main, R.id.help_item);
        assertTrue(currentFragment(main) instanceof HelpFragment);
        // Each row replaces the main fragment, and back pops it before the next row is tapped. The
        // information row starts a separate activity instead.
        main.onBackPressed();
        idle();
        tap(main, R.id.configuration_item);
        assertTrue(currentFragment(main) instanceof ConfigurationFragment);
        main.onBackPressed();
        idle();
        tap(main, R.id.test_item);
        assertTrue(currentFragment(main) instanceof ProblemSolverFragment);
        main.onBackPressed();
        idle();
        tap(main, R.id.information_item);
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
    }
}
