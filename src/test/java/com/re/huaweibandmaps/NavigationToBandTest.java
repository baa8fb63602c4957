/*
 * These tests follow a maps navigation notification all the way to the notification posted for the
 * watch. Screens.maps builds a StatusBarNotification from a title, a sub text and an arrow bitmap.
 * The first tests save a configuration and feed the notification to a new NotificationListener,
 * reading its output from the shadow NotificationManager. The later tests call each stage on its
 * own. NotificationParser turns the texts into a DirectionUpdate in metres and minutes.
 * DirectionImageMapper names the arrow. AppManager.shouldNotify compares the previous and current
 * updates and returns a notification or null.
 */
package com.re.huaweibandmaps;

import static com.re.huaweibandmaps.Screens.app;
import static com.re.huaweibandmaps.Screens.arrow;
import static com.re.huaweibandmaps.Screens.maps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;
import android.service.notification.StatusBarNotification;
import com.re.huaweibandmaps.model.Configuration;
import com.re.huaweibandmaps.model.DirectionUpdate;
import com.re.huaweibandmaps.model.NavigationType;
import com.re.huaweibandmaps.model.Watch;
import com.re.huaweibandmaps.services.NotificationListener;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 11: a Google Maps notification, parsed and recognised, becomes the band's notification. */
public class NavigationToBandTest extends FreshInstall {

    /**
     * The title holds the distance and the street, separated by an en dash. The sub text holds
     * time left, distance left and arrival, separated by middle dots, with a decimal comma in 3,4
     * km.
     */
    private static final String TITLE = "200 m \u2013 Main Street";
    private static final String SUB_TEXT = "12 min \u00b7 3,4 km \u00b7 14:35 arrival";

    private final NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Starts from the default configuration and swaps in the watch entry whose model matches. If
     * no entry matches, the default watch stays.
     */
    private static Configuration configuration(Watch.Model model, Configuration.Unit unit) {
        Configuration configuration = Configuration.Companion.getDefaultConfiguration();
        for (Watch watch : Constants.INSTANCE.getWATCH_MODELS_LIST()) if (watch.getModel() == model) configuration.setWatch(watch);
        configuration.setUnitMeasure(unit);
        return configuration;
    }

    /**
     * Saving first lets the new service start with this configuration. The result lists every
     * notification posted so far in the test.
     */
    private List<Notification> postToService(Configuration configuration, StatusBarNotification sbn) throws Exception {
        Screens.save(configuration);
        NotificationListener service = Robolectric.buildService(NotificationListener.class).create().get();
        service.onNotificationPosted(sbn);
        return shadowOf(notifications).getAllNotifications();
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void rightTurnReachesAWatchAsArrowAndDistance() throws Exception {
        List<Notification> posted = postToService(configuration(Watch.Model.HUAWEIWATCHGT2, Configuration.Unit.UNIT_KM), maps(TITLE, SUB_TEXT, arrow(true)));
        assertEquals(1, posted.size());
        // A watch model gets an arrow character joined to the distance as its title. The text
        // lists remaining distance, time left with "12 min" written as "12min", and arrival.
        assertEquals("\u2192200 m", title(posted.get(0)));
        assertEquals("Remaining: 3,4 km\nTime left: 12min\nArrival: 14:35\n", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aBandGetsTheDistanceAndDirectionWordsInMiles() throws Exception {
        List<Notification> posted = postToService(configuration(Watch.Model.HUAWEIBAND4, Configuration.Unit.UNIT_MILE),
                maps("650 ft \u2013 Main Street", "12 min \u00b7 2.1 mi \u00b7 14:35 arrival", arrow(true)));
        // 650 ft parses to 198 whole metres, since 650 × 0.3048 = 198.12. Turned back into feet,
        // 198 m is 649.6, which is shown as 649.
        assertEquals("649ft Turn right", title(posted.get(0)));
        assertTrue(posted.get(0).extras.getString(Notification.EXTRA_TEXT).startsWith("Remaining: 2,1mi\n"));
    }

    @Test
    public void theSameUpdateIsNotPostedTwiceAndMapsRemovedClearsTheBand() throws Exception {
        StatusBarNotification sbn = maps(TITLE, SUB_TEXT, arrow(true));
        Screens.save(configuration(Watch.Model.HUAWEIWATCHGT2, Configuration.Unit.UNIT_KM));
        NotificationListener service = Robolectric.buildService(NotificationListener.class).create().get();
        service.onNotificationPosted(sbn);
        // The first update's notification is cancelled, so a second post of the same update would
        // show up. None appears, so a repeated update is not posted again.
        notifications.cancelAll();
        service.onNotificationPosted(maps(TITLE, SUB_TEXT, arrow(true)));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // A changed distance counts as a new update and is posted. Removing the maps notification
        // then cancels what was posted for the watch.
        service.onNotificationPosted(maps("100 m \u2013 Main Street", SUB_TEXT, arrow(true)));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        service.onNotificationRemoved(sbn);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void reworkingRouteReachesTheBandOnlyWhenLicensed() throws Exception {
        Screens.save(configuration(Watch.Model.HUAWEIWATCHGT2, Configuration.Unit.UNIT_KM));
        NotificationListener service = Robolectric.buildService(NotificationListener.class).create().get();
        // A rerouting title with no sub text and no arrow posts nothing while the app is
        // unlicensed. After a purchase, the same input posts the recalculating text.
        service.onNotificationPosted(maps("Rerouting\u2026", null, null));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        service.getAppManager().onBillingPurchaseResult(Screens.purchase());
        service.onNotificationPosted(maps("Rerouting\u2026", null, null));
        assertEquals("Recalculating route", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    // The parser's rules

    private static DirectionUpdate parse(Configuration.Unit unit, String title, String subText) {
        // Every parse uses the same watch model and a right arrow, so only the unit and the texts
        // vary.
        return new NotificationParser(configuration(Watch.Model.HUAWEIWATCHGT2, unit), app()).parse(maps(title, subText, arrow(true)));
    }

    @Test
    public void parserReadsKilometresMetresAndTimes() {
        // Worked numbers: 1,2 km is 1200 m, 1 h 20 min is 80 minutes, 95 km is 95000 m, and
        // arrival comes from "ETA 16:05". This route averages about 71 km/h and comes out as CAR.
        // The mile case below averages about 5.8 km/h and comes out as WALK.
        DirectionUpdate update = parse(Configuration.Unit.UNIT_KM, "1,2 km \u2013 Via Roma", "1 h 20 min \u00b7 95 km \u00b7 ETA 16:05");
        assertEquals(Integer.valueOf(1200), update.getDistanceToDirection());
        assertEquals("Via Roma", update.getAddressInfo());
        assertEquals(Integer.valueOf(80), update.getTimeRemaining());
        assertEquals(Integer.valueOf(95000), update.getDistanceRemaining());
        assertEquals("16:05", new SimpleDateFormat("HH:mm").format(update.getArriveTime()));
        assertEquals(NavigationType.CAR, update.getNavigationType());
        assertEquals(Integer.valueOf(200), parse(Configuration.Unit.UNIT_KM, TITLE, SUB_TEXT).getDistanceToDirection());
    }

    @Test
    public void parserReadsMilesAndFeetAsMetres() {
        DirectionUpdate update = parse(Configuration.Unit.UNIT_MILE, "0.5 mi \u2013 Elm Road", "25 min \u00b7 1.5 mi \u00b7 14:35");
        // Miles and feet become whole metres with the fraction dropped. 0.5 mi is 804.67 m, giving
        // 804; 1.5 mi is 2414.02 m, giving 2414; 500 ft is 152.4 m, giving 152.
        assertEquals(Integer.valueOf(804), update.getDistanceToDirection());
        assertEquals(Integer.valueOf(2414), update.getDistanceRemaining());
        assertEquals(NavigationType.WALK, update.getNavigationType());
        assertEquals(Integer.valueOf(152), parse(Configuration.Unit.UNIT_MILE, "500 ft \u2013 Elm Road", "25 min \u00b7 1.5 mi \u00b7 14:35").getDistanceToDirection());
    }

    @Test
    public void parserIgnoresOtherAppsAndTellsReworkingFromUnreadable() {
        NotificationParser parser = new NotificationParser(configuration(Watch.Model.HUAWEIWATCHGT2, Configuration.Unit.UNIT_KM), app());
        StatusBarNotification maps = maps(TITLE, SUB_TEXT, arrow(true));
        // The same notification under another package must give null. A title without a distance
        // also gives null. A rerouting title gives an update flagged as reworking, even with no
        // arrow.
        assertNull(parser.parse(new StatusBarNotification("com.other.app", "com.other.app", 1, null, 10124, 0,
                maps.getNotification(), maps.getUser(), null, 0)));
        assertNull(parser.parse(maps("Main Street", null, arrow(true))));
        assertTrue(parser.parse(maps("Rerouting\u2026", null, null)).isReworkingRoute());
    }

    @Test
    public void parserReadsTheCustomBigView() {
        // This notification has no title or sub text, only a custom big view. The anonymous
        // RemoteViews builds an image next to a nested column of three texts. The parser must read
        // distance, street and summary from that layout and take the image as the arrow.
        Notification notification = maps(null, null, null).getNotification();
        notification.bigContentView = new RemoteViews(app().getPackageName(), 0) {
            @Override
            public View apply(Context context, ViewGroup parent) {
                LinearLayout view = new LinearLayout(context), container = new LinearLayout(context), texts = new LinearLayout(context);
                ImageView image = new ImageView(context);
                image.setImageBitmap(arrow(false));
                for (String text : new String[] {"300 m", "Corso Italia", "9 min \u00b7 2,5 km \u00b7 arrival 10:15"}) {
                    TextView textView = new TextView(context);
                    textView.setText(text);
                    texts.addView(textView);
                }
                container.addView(texts);
                view.addView(image);
                view.addView(container);
                return view;
            }
        };
        DirectionUpdate update = new NotificationParser(configuration(Watch.Model.HUAWEIWATCHGT2, Configuration.Unit.UNIT_KM), app())
                .parse(new StatusBarNotification(Constants.GOOGLE_MAPS_PACKAGE, Constants.GOOGLE_MAPS_PACKAGE, 1, null, 10123, 0,
                        notification, android.os.Process.myUserHandle(), null, 0));
        assertEquals(Integer.valueOf(300), update.getDistanceToDirection());
        assertEquals("Corso Italia", update.getAddressInfo());
        assertEquals(Integer.valueOf(2500), update.getDistanceRemaining());
        // The image taken from the view is the left arrow, so the mapper must name it
        // CONTINUE_LEFT.
        assertEquals(Direction.INSTANCE.getCONTINUE_LEFT(), new DirectionImageMapper(app()).getDirectionFromImage(update.getDirectionImage()));
    }

    // The mapper

    @Test
    public void mapperRecognisesArrowsOfAnySizeAndColourAndElseSaysUnknown() {
        // Both incoming arrows and models are cropped to their opaque area and scaled to one size
        // before their opaque pixels are compared. This is why arrows of any size or colour can
        // match.
        DirectionImageMapper mapper = new DirectionImageMapper(app());
        assertEquals("CONTINUE_RIGHT", mapper.getDirectionFromImage(arrow(true)));
        assertEquals("CONTINUE_LEFT", mapper.getDirectionFromImage(arrow(false)));
        Bitmap checks = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        // This 60 × 60 board of 6-pixel squares makes half its pixels white in a pattern no model
        // comes within the limit of, so the result must be UNKNOWN.
        for (int x = 0; x < 60; x++) for (int y = 0; y < 60; y++) if ((x / 6 + y / 6) % 2 == 0) checks.setPixel(x, y, Color.WHITE);
        assertEquals(Direction.INSTANCE.getUNKNOWN(), mapper.getDirectionFromImage(checks));
    }

    // shouldNotify: thresholds, navigation type and licence

    private static DirectionUpdate update(int distance, String direction, int minutesRemaining) {
        // Every update here has 3400 m remaining and the current time as arrival. The direction
        // and its display string get the same value.
        DirectionUpdate update = new DirectionUpdate(distance, "Main Street", minutesRemaining, 3400, new Date(), null);
        update.setDirection(direction);
        update.setDirectionString(direction);
        return update;
    }

    private static Notification step(AppManager manager, DirectionUpdate update) {
        // Moving current into previous before setting the new update is what lets shouldNotify
        // compare each update with the one before it.
        manager.setPreviousDirectionUpdate(manager.getCurrentDirectionUpdate());
        manager.setCurrentDirectionUpdate(update);
        return manager.shouldNotify();
    }

    @Test
    public void shouldNotifyOnANewDirectionAndAtOrPastConfiguredDistances() {
        AppManager manager = new AppManager(app());
        manager.setConfiguration(configuration(Watch.Model.HUAWEIWATCHGT2, Configuration.Unit.UNIT_KM));
        manager.getConfiguration().setDirectionNotificationOptionsMeters(Arrays.asList(100, 500));
        // The thresholds are 100 and 500. 800 m is a first update and notifies, 700 m reaches no
        // threshold, and 500 m reaches one. A repeated 500 m does not notify, and 90 m passes 100.
        // A changed direction notifies even at 900 m. Once the app is inactive, nothing is sent.
        assertNotNull(step(manager, update(800, "CONTINUE_RIGHT", 12)));
        assertNull(step(manager, update(700, "CONTINUE_RIGHT", 12)));
        assertNotNull(step(manager, update(500, "CONTINUE_RIGHT", 12)));
        assertNull(step(manager, update(500, "CONTINUE_RIGHT", 12)));
        assertNotNull(step(manager, update(90, "CONTINUE_RIGHT", 12)));
        assertNotNull(step(manager, update(900, "ARRIVE", 12)));
        manager.getConfiguration().setAppActive(false);
        assertNull(step(manager, update(100, "ARRIVE", 12)));
    }

    @Test
    public void shouldNotifyKeepsToEnabledNavigationTypesAndTheLicence() throws Exception {
        AppManager manager = new AppManager(app());
        manager.setConfiguration(configuration(Watch.Model.HUAWEIWATCHGT2, Configuration.Unit.UNIT_KM));
        manager.getConfiguration().getNavigationTypes().put(NavigationType.CAR, false);
        // 3400 m left in 12 minutes averages 17 km/h, and in 60 minutes it averages 3.4 km/h. With
        // car disabled, only the slower update notifies.
        assertNull(step(manager, update(800, "CONTINUE_RIGHT", 12)));
        assertNotNull(step(manager, update(900, "CONTINUE_RIGHT", 60)));

        // Without a licence, a change to a left turn is held back while DEPART is still sent.
        // After a purchase, a left turn goes through.
        assertNull(step(manager, update(1000, "CONTINUE_LEFT", 60)));
        assertNotNull(step(manager, update(1100, "DEPART", 60)));
        manager.onBillingPurchaseResult(Screens.purchase());
        assertNotNull(step(manager, update(1200, "CONTINUE_LEFT", 60)));
    }
}
