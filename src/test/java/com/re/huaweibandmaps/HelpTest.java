/*
 * These tests cover the help screen reached from the main screen's help row. They follow each
 * action on that screen to its visible effect: a toast or a started Intent from the contact
 * dialog, an answer shown or hidden in the FAQ, and a screenshot in the guide that changes with
 * the locale. Started Intents are read from Robolectric's queue, and the package manager's shadow
 * decides whether a mail app exists.
 */
package com.re.huaweibandmaps;

import static com.re.huaweibandmaps.Screens.idle;
import static com.re.huaweibandmaps.Screens.startMain;
import static com.re.huaweibandmaps.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the help screen. */
public class HelpTest extends FreshInstall {

    private static MainActivity help() {
        MainActivity main = startMain();
        tap(main, R.id.help_item);
        return main;
    }

    @Test
    public void contactTheDeveloperMailsTheTicketOrAsksForAMailApp() {
        MainActivity main = help();
        tap(main, R.id.contact_developer);
        // When no activity resolves a mailto Intent, the dialog's positive button shows a toast
        // and starts nothing.
        Screens.clickPositive();
        assertEquals("No email app found. Install an email app first.", ShadowToast.getTextOfLatestToast());

        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        // Registering a resolver for exactly this mailto Intent makes the same tap start the mail
        // Intent. Its subject carries a ticket number built from ShadowDeviceSecure's Android ID.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@mail.example")), mailApp);
        tap(main, R.id.contact_developer);
        Screens.clickPositive();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals("mailto:contact@mail.example", mail.getDataString());
        assertEquals("Ticket #" + ShadowDeviceSecure.ANDROID_ID, mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void faqShowsAndHidesAnAnswer() {
        MainActivity main = help();
        tap(main, R.id.help_faq_item);
        // tapListItem opens the question and returns its row. Tapping the header expands the
        // answer and turns the arrow by 180 degrees, and a second tap hides the answer again.
        View row = Screens.tapListItem(main, R.id.faq_recycler_view, "What does this app do?");
        tap(main, R.id.faq_question_header);
        assertEquals(View.VISIBLE, row.findViewById(R.id.faq_answer).getVisibility());
        assertEquals(180f, row.findViewById(R.id.arrow_icon).getRotation(), 0f);
        tap(main, R.id.faq_question_header);
        assertEquals(View.GONE, row.findViewById(R.id.faq_answer).getVisibility());
    }

    /**
     * A single centre pixel stands for the whole image, so two bitmaps count as equal when their
     * centre colours match.
     */
    private static int middlePixel(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The guide's first screenshot, once Glide has loaded it. */
    private static Bitmap firstScreenshot(MainActivity main) throws InterruptedException {
        ImageView image = main.findViewById(R.id.huawei_health_configuration_image1);
        // Glide loads off the main thread and sets the image on it, so the loop runs the looper
        // between waits. It tries at most 100 times at 50 ms each, about five seconds.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        // If no drawable arrived in time, the cast fails and the test errors.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void guideShowsTheScreenshotsOfTheLanguage() throws Exception {
        MainActivity main = help();
        tap(main, R.id.help_mi_fit_configuration);
        assertEquals(middlePixel(BitmapFactory.decodeResource(main.getResources(), R.drawable.guide_1_eng)), middlePixel(firstScreenshot(main)));

        // After the locale switches to Italian, reopening the guide must show the other drawable,
        // so the screenshot choice follows the locale when the guide is shown.
        Locale.setDefault(Locale.ITALY);
        main.onBackPressed();
        idle();
        tap(main, R.id.help_mi_fit_configuration);
        assertEquals(middlePixel(BitmapFactory.decodeResource(main.getResources(), R.drawable.guide1)), middlePixel(firstScreenshot(main)));
    }

    @Test
    public void introductionAgainAndTelegram() {
        MainActivity main = help();
        tap(main, R.id.help_initial_configuration_item);
        // The introduction row starts IntroductionActivity directly. The next row starts an
        // ACTION_VIEW Intent on an https link.
        assertEquals(IntroductionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, R.id.help_join_telegram);
        Intent telegram = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertTrue(telegram.getDataString().startsWith("https://t.me/"));
    }
}
