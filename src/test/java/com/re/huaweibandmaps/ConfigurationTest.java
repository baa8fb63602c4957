/*
 * These Robolectric tests start the main screen, open its configuration row and drive each
 * settings screen by taps. Each one then reads back both the widgets and the configuration stored
 * through Screens.savedConfiguration. Two tests build a NotificationListener before the screen, so
 * they can check that a change also reaches the running service, not only storage. Every test
 * inherits FreshInstall's reset of the static singletons, so settings, night mode and locale
 * choices from one test do not carry into the next through those singletons.
 */
package com.re.huaweibandmaps;

import static com.re.huaweibandmaps.Screens.idle;
import static com.re.huaweibandmaps.Screens.savedConfiguration;
import static com.re.huaweibandmaps.Screens.startMain;
import static com.re.huaweibandmaps.Screens.tap;
import static com.re.huaweibandmaps.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;
import com.re.huaweibandmaps.model.Configuration;
import com.re.huaweibandmaps.model.NavigationType;
import com.re.huaweibandmaps.model.Watch;
import com.re.huaweibandmaps.services.NotificationListener;
import java.util.Collections;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 4 to 7: the configuration screens, as the main screen's configuration row reaches them. */
public class ConfigurationTest extends FreshInstall {

    /**
     * Every configuration test starts from the fragment reached this way. The returned activity
     * hosts that fragment.
     */
    private static MainActivity configuration() {
        MainActivity main = startMain();
        tap(main, R.id.configuration_item);
        return main;
    }

    /**
     * In the display and navigation-type screens, every row shares one checkbox id. The row id
     * narrows the search first, and then the checkbox id picks that row's box. The cast fails if
     * the id names another kind of view.
     */
    private static boolean ticked(Activity activity, int rowId, int checkId) {
        return ((CheckBox) activity.findViewById(rowId).findViewById(checkId)).isChecked();
    }

    @Test
    public void configurationScreenSetsAccessUnitsBackgroundNotificationAndWatch() throws Exception {
        // The service is created first, so the unit assertion below can see whether the change is
        // pushed into the live AppManager as well as saved.
        NotificationListener service = Robolectric.buildService(NotificationListener.class).create().get();
        MainActivity main = configuration();
        assertTrue(texts(main).contains("Granted"));
        // Emptying the secure setting that lists enabled listeners makes the next access check
        // find none.
        Settings.Secure.putString(main.getContentResolver(), "enabled_notification_listeners", "");
        tap(main, R.id.notification_access_permission);
        // Tapping the row starts a settings activity for result. Delivering RESULT_CANCELED back
        // makes the fragment check access again, and the row then reads as not granted.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(texts(main).contains("Not granted: tap to allow"));

        tap(main, R.id.units_change_item);
        // Index 1 of the unit dialog is the mile option. The choice must land both in storage and
        // in the running service's configuration.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals(Configuration.Unit.UNIT_MILE, savedConfiguration().getUnitMeasure());
        assertEquals(Configuration.Unit.UNIT_MILE, service.getAppManager().getConfiguration().getUnitMeasure());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        tap(main, R.id.background_service_notification_item);
        // A single tap stores false and also opens a dialog. The dialog is checked while it is
        // still showing and then dismissed.
        assertFalse(savedConfiguration().getBackgroundServiceNotification());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The row shows the default watch before any choice. Picking another entry in the list
        // stores that entry's model.
        assertTrue(texts(main).contains("Huawei Watch GT2 / Pro"));
        tap(main, R.id.fragment_configuration_watch_selection_item);
        Screens.tapListItem(main, R.id.watch_selection_fragment_list, "Honor Band 6");
        assertEquals(Watch.Model.HONORBAND6, savedConfiguration().getWatch().getModel());
    }

    @Test
    public void distancesToNotifyTickTheConfiguredOnesAndATapAddsOrRemovesOne() throws Exception {
        MainActivity main = configuration();
        tap(main, R.id.notification_options_item);
        tap(main, R.id.notification_options_meters);
        // tapListItem returns the tapped row, which is the CheckBox itself. After a tap, 300 m
        // reads ticked and appears exactly once in the stored list, so adding a value never
        // duplicates it. A tap on 200 m leaves it unticked and removes it from the list.
        assertTrue(((CheckBox) Screens.tapListItem(main, R.id.meters_recycler_view, "300 m")).isChecked());
        assertEquals(1, Collections.frequency(savedConfiguration().getDirectionNotificationOptionsMeters(), 300));
        assertFalse(((CheckBox) Screens.tapListItem(main, R.id.meters_recycler_view, "200 m")).isChecked());
        assertFalse(savedConfiguration().getDirectionNotificationOptionsMeters().contains(200));
    }

    @Test
    public void displayOptionsTickElementsWarnAboveFourAndKeepTheAdvancedTemplate() throws Exception {
        MainActivity main = configuration();
        tap(main, R.id.notification_options_item);
        tap(main, R.id.notification_display_options_item);
        int check = R.id.preference_checkbox_single_item_with_image_check;
        // With the defaults, the address element is off and arrival time is on, and the warning
        // box is hidden. Ticking the address stores it and makes the box appear.
        assertFalse(ticked(main, R.id.element_address, check));
        assertTrue(ticked(main, R.id.element_arrive_time, check));
        assertEquals(View.GONE, main.findViewById(R.id.alert_box).getVisibility());
        tap(main, R.id.element_address);
        assertTrue(savedConfiguration().getDirectionNotificationElements().get(Configuration.DirectionNotificationElement.ADDRESS));
        assertEquals(View.VISIBLE, main.findViewById(R.id.alert_box).getVisibility());

        EditText template = main.findViewById(R.id.notification_display_advanced);
        Editable text = template.getText();
        assertTrue(text.toString().startsWith("{direction} {distance}"));
        // The span query covers only the first placeholder's characters. The last span found there
        // must carry the accent colour, so the placeholder is highlighted.
        ForegroundColorSpan[] spans = text.getSpans(0, "{direction}".length(), ForegroundColorSpan.class);
        assertEquals(main.getColor(R.color.color_accent), spans[spans.length - 1].getForegroundColor());
        // Replacing the text and then idling lets any save posted by the editor run before the
        // stored template is read back.
        template.setText("{direction} {distance}");
        idle();
        assertEquals("{direction} {distance}", savedConfiguration().getNotificationDisplayAdvanced());
    }

    @Test
    public void navigationTypesFollowTheConfigurationAndATapStoresIt() throws Exception {
        MainActivity main = configuration();
        tap(main, R.id.notification_options_item);
        tap(main, R.id.notification_navigation_type_item);
        // Walking starts ticked, and some text on the screen contains the 15 km/h figure. Tapping
        // walk turns only walk off, while car stays on.
        assertTrue(ticked(main, R.id.navigation_type_walk, R.id.preference_checkbox_single_item_with_image_check));
        assertTrue(texts(main).stream().anyMatch(text -> text.contains("15 km/h")));
        tap(main, R.id.navigation_type_walk);
        assertFalse(savedConfiguration().getNavigationTypes().get(NavigationType.WALK));
        assertTrue(savedConfiguration().getNavigationTypes().get(NavigationType.CAR));
    }

    /**
     * Scans only the list's laid-out children, so rows scrolled out of view are never seen.
     * Returns the first checked row's text, or null when none is checked.
     */
    private static String markedLanguage(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.language_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            RadioButton row = (RadioButton) list.getChildAt(i);
            if (row.isChecked()) return row.getText().toString();
        }
        return null;
    }

    @Test
    public void languageIsStoredAppliedBroadcastAndKeptAtTheNextStart() {
        // The service exists before the language changes, so the test can check that its resources
        // switch locale too.
        NotificationListener service = Robolectric.buildService(NotificationListener.class).create().get();
        ActivityController<MainActivity> controller = Screens.startMainController();
        tap(controller.get(), R.id.configuration_item);
        tap(controller.get(), R.id.language_item);
        assertEquals("English", markedLanguage(controller.get()));

        // Choosing Italian must change three things: the JVM default locale, the service's
        // configuration and the marked row. The marked row now shows the language's own name.
        Screens.tapListItem(controller.get(), R.id.language_recycler_view, "Italian");
        assertEquals("it", Locale.getDefault().getLanguage());
        assertEquals("it", service.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Italiano", markedLanguage(controller.get()));

        // Resetting the default to UK and then starting again shows that the stored choice is
        // reapplied at start, because the locale comes back as Italian.
        Locale.setDefault(Locale.UK);
        startMain();
        assertEquals("it", Locale.getDefault().getLanguage());
    }

    @Test
    public void aBrazilianDeviceKeepsItsCountryWithNothingStored() {
        // With a Brazilian Portuguese default and no stored language, a start must keep the
        // country. The list must then mark the Brazilian variant.
        Locale.setDefault(new Locale("pt", "BR"));
        MainActivity main = configuration();
        assertEquals("BR", Locale.getDefault().getCountry());
        tap(main, R.id.language_item);
        assertEquals("Português (Brasil)", markedLanguage(main));
    }

    @Test
    public void darkModeSetsTheNightModeAndTheRowReadsItBack() {
        ActivityController<MainActivity> controller = Screens.startMainController();
        tap(controller.get(), R.id.configuration_item);
        tap(controller.get(), R.id.dark_mode_item);
        tap(controller.get(), R.id.dark_mode_dark);
        // Each choice sets AppCompat's process-wide night mode at once. FreshInstall puts it back
        // to MODE_NIGHT_UNSPECIFIED before every test.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        tap(controller.get(), R.id.dark_mode_light);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // Going back to the configuration screen makes the dark-mode row read the mode again and
        // show Light.
        controller.get().onBackPressed();
        idle();
        assertTrue(texts(controller.get()).contains("Light"));
    }
}
