/*
 * Checks the parts that the system starts. Application start writes a log line carrying the
 * Android id from ShadowDeviceSecure. A boot broadcast and the reconnection alarm scheduled when
 * the listener connects must each leave the listener component enabled. Each must also make
 * exactly one rebind request.
 */
package com.re.huaweibandmaps;

import static com.re.huaweibandmaps.Screens.app;
import static com.re.huaweibandmaps.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.re.huaweibandmaps.services.NotificationListener;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationListenerService;

/** Jobs 12 and 13, and the listener's reconnection alarm: the parts the system starts. */
public class StartUpPartsTest extends FreshInstall {

    /**
     * JUnit creates a new instance for every test, so this field is built after each test's
     * application exists.
     */
    private final ComponentName listener = new ComponentName(app(), NotificationListener.class);

    @Test
    public void startingTheAppLogsWithTheDevicesAndroidId() throws Exception {
        // No test step writes this file, so the entry must come from the app's own start.
        String log = new String(Files.readAllBytes(new File(app().getFilesDir(), "loggly.log").toPath()));
        // Matches the key, colon and quoted value together, so the id must be stored under exactly
        // this key.
        assertTrue(log.contains("\"android-model\":\"" + ShadowDeviceSecure.ANDROID_ID + "\""));
    }

    @Test
    public void bootLeavesTheListenerEnabledAndAsksForARebind() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast receivers run on the main looper, so nothing is checked until idle() has
        // run them.
        idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app().getPackageManager().getComponentEnabledSetting(listener));
        assertEquals(1, ShadowNotificationListenerService.getRebindRequestCount());
    }

    @Test
    public void theReconnectionAlarmRebindsTheListener() {
        NotificationListener service = Robolectric.buildService(NotificationListener.class).create().get();
        // Connecting schedules the reconnection alarm. getNextScheduledAlarm returns the earliest
        // alarm, and its pending intent keeps the intent it will deliver.
        service.onListenerConnected();
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(listener, alarm.getComponent());

        // Delivers the alarm's intent straight to the service, as the alarm would, with no flags
        // and start id 1.
        service.onStartCommand(alarm, 0, 1);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app().getPackageManager().getComponentEnabledSetting(listener));
        assertEquals(1, ShadowNotificationListenerService.getRebindRequestCount());
    }
}
