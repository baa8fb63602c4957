/*
 * These tests drive the onboarding that MainActivity opens on a fresh install. A test takes the
 * Intent that MainActivity started for result, builds IntroductionActivity from it and taps
 * through the fragments. It then hands the introduction's result code and Intent back to
 * MainActivity by hand with receiveResult. The chosen watch must end up stored and shown, and a
 * later start must skip the introduction. The second test shows that granted notification access
 * skips a step and that a cancelled result finishes the main screen.
 */
package com.re.huaweibandmaps;

import static com.re.huaweibandmaps.Screens.currentFragment;
import static com.re.huaweibandmaps.Screens.idle;
import static com.re.huaweibandmaps.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import com.re.huaweibandmaps.fragments.HuaweiHealthConfigurationFragment;
import com.re.huaweibandmaps.fragments.MainFragment;
import com.re.huaweibandmaps.fragments.OnboardingFragment3;
import com.re.huaweibandmaps.fragments.OnboardingFragment4;
import com.re.huaweibandmaps.fragments.OnboardingFragment5;
import com.re.huaweibandmaps.fragments.OnboardingMapsFragment;
import com.re.huaweibandmaps.model.Watch;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the first start, from the watch choice to the main screen. */
public class IntroductionTest extends FreshInstall {

    /**
     * MainActivity opens the introduction for result, so the Intent comes from that queue. Idling
     * lets the first fragment settle before any tap.
     */
    private static IntroductionActivity startIntroduction(MainActivity main) {
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class, started).setup().get();
        idle();
        return intro;
    }

    /**
     * Forward on these steps asks for confirmation first, and only the positive button moves on.
     */
    private static void forwardAndYes(IntroductionActivity intro) {
        tap(intro, R.id.introduction_forward);
        Screens.clickPositive();
    }

    @Test
    public void aFreshInstallGoesThroughTheIntroductionAndKeepsTheChosenWatch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntroductionActivity intro = startIntroduction(main);

        // Forward stays disabled until a watch is picked. The picked row shows its check mark.
        assertFalse(intro.findViewById(R.id.introduction_forward).isEnabled());
        assertEquals(View.VISIBLE, Screens.tapListItem(intro, R.id.onboarding_2_watch_models_recycler_view, "Huawei Band 4")
                .findViewById(R.id.watch_models_list_item_check).getVisibility());
        assertTrue(intro.findViewById(R.id.introduction_forward).isEnabled());
        tap(intro, R.id.introduction_forward);
        assertTrue(currentFragment(intro) instanceof OnboardingFragment3);

        // The detailed guide replaces the current step, and back returns to that step.
        tap(intro, R.id.detailed_guide_button);
        assertTrue(currentFragment(intro) instanceof HuaweiHealthConfigurationFragment);
        intro.onBackPressed();
        idle();
        forwardAndYes(intro);
        assertTrue(currentFragment(intro) instanceof OnboardingMapsFragment);

        TextView instruction = intro.findViewById(R.id.onboarding_maps_instruction);
        ((Spanned) instruction.getText()).getSpans(0, instruction.length(), ClickableSpan.class)[0].onClick(instruction);
        Intent mapsSettings = shadowOf(intro).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, mapsSettings.getAction());
        assertEquals("package:com.google.android.apps.maps", mapsSettings.getDataString());

        forwardAndYes(intro);
        assertTrue(currentFragment(intro) instanceof OnboardingFragment4);
        // Backward from the access step returns to the maps step, and a confirmed forward comes
        // back to the access step.
        tap(intro, R.id.introduction_backward);
        assertTrue(currentFragment(intro) instanceof OnboardingMapsFragment);
        forwardAndYes(intro);
        // The permission button opens the notification-listener settings. Forward then moves on
        // without a dialog, and the last step names the chosen watch.
        tap(intro, R.id.enable_permission_button);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(intro).getNextStartedActivity().getAction());
        tap(intro, R.id.introduction_forward);
        assertTrue(currentFragment(intro) instanceof OnboardingFragment5);
        assertTrue(Screens.texts(intro).contains("All set! Start navigating in Google Maps and the directions will show on your Huawei Band 4."));

        tap(intro, R.id.introduction_forward);
        assertTrue(intro.isFinishing());
        // The introduction finishes with its result set. receiveResult gives that code and Intent
        // to MainActivity, which must then have saved the chosen watch.
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivity(), shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        idle();
        assertEquals(Watch.Model.HUAWEIBAND4, Screens.savedConfiguration().getWatch().getModel());

        // Clearing the queue makes sure any Intent found next comes from the second start. That
        // start must open no introduction, show the main fragment and list the stored watch.
        shadowOf(intro.getApplication()).clearNextStartedActivities();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertNull(shadowOf(next).getNextStartedActivity());
        assertTrue(currentFragment(next) instanceof MainFragment);
        tap(next, R.id.configuration_item);
        assertTrue(Screens.texts(next).contains("Huawei Band 4"));
    }

    @Test
    public void grantedAccessSkipsItsStepAndLeavingTheIntroductionClosesTheApp() {
        // With access already granted, the access step is skipped. Two confirmed forwards after
        // the watch step therefore reach the last step.
        Screens.grantNotificationAccess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntroductionActivity intro = startIntroduction(main);
        Screens.tapListItem(intro, R.id.onboarding_2_watch_models_recycler_view, "Huawei Watch Fit");
        tap(intro, R.id.introduction_forward);
        forwardAndYes(intro);
        forwardAndYes(intro);
        assertTrue(currentFragment(intro) instanceof OnboardingFragment5);

        // Cancelling the introduction's result must make MainActivity finish as well.
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }
}
