/*
 * Helpers that let the tests act as the user, the system or the maps app would. They start
 * MainActivity with its introduction flag and notification access already set, tap views, press
 * dialog buttons, and read the visible texts. They also read and write the configuration file and
 * build maps notifications with drawn arrows. Most actions end with idle(), so queued main-looper
 * work runs before the test reads the screen.
 */
package com.re.huaweibandmaps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.android.billingclient.api.Purchase;
import com.re.huaweibandmaps.model.Configuration;
import com.re.huaweibandmaps.services.NotificationListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the tests do as the user, the system or Google Maps would. */
final class Screens {

    private Screens() {}

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs only the main-looper tasks that are due now. Delayed tasks wait until a test calls
     * idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the view tree depth-first in child order. It skips any view that is not VISIBLE, along
     * with its whole subtree, and it skips empty texts. For example, a visible layout with a
     * TextView "A" and a GONE TextView "B" gives ["A"]. Buttons are TextViews, so their labels are
     * included.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    static List<String> texts(Activity activity) {
        // A dialog has its own window, so its texts are not part of the activity's decor view.
        return texts(activity.getWindow().getDecorView());
    }

    static File configurationFile() {
        return new File(app().getFilesDir(), "user_configuration.json");
    }

    static Configuration savedConfiguration() throws Exception {
        // Throws when the file does not exist or cannot be parsed.
        return Configuration.Companion.deserializeFromJson(new String(Files.readAllBytes(configurationFile().toPath()), StandardCharsets.UTF_8));
    }

    static void save(Configuration configuration) throws Exception {
        // Replaces the whole file. Call it before the activity starts if the activity must read
        // the new values.
        Files.write(configurationFile().toPath(), configuration.serializeToJson().getBytes(StandardCharsets.UTF_8));
    }

    static void grantNotificationAccess() {
        // Replaces the setting's whole value, so this listener ends up as the only enabled
        // listener.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app(), NotificationListener.class).flattenToString());
    }

    /** MainActivity as the launcher starts it once the introduction is done, with notification access granted. */
    static MainActivity startMain() {
        return startMainController().get();
    }

    /** The controller follows the activity when the app recreates it. */
    static ActivityController<MainActivity> startMainController() {
        // Without this flag a fresh install goes to the introduction, as StartAppTest shows.
        // apply() updates the in-memory preferences at once, so the activity created next sees the
        // flag.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("INTRODUCTION_FINISHED_KEY", true).apply();
        grantNotificationAccess();
        // setup() takes the activity through create, start, post-create and resume and makes it
        // visible. idle() then runs whatever those steps posted.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    static Fragment currentFragment(FragmentActivity activity) {
        // The cast throws if the navigation host is missing or of another type. The primary
        // navigation fragment is the destination now on screen.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** A finger's tap in the middle of the view: the touch goes to whichever view there takes it. */
    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Coordinates are relative to the view. A view that has not been laid out has size
            // zero, so it is touched at 0,0. Both events share one timestamp.
            MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // A click is posted when ACTION_UP arrives. idle() runs it, along with whatever the click
        // posts.
        idle();
    }

    /** Scrolls a list to the row that shows the text and taps the row. */
    static View tapListItem(Activity activity, int listId, String text) {
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // scrollToPosition only takes effect at the next layout. The exact measure and layout
            // keep the list's current size and bind the row, because
            // findViewHolderForAdapterPosition returns null for rows that are not laid out.
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // The row must show a text equal to the whole string. A partial match does not count.
            if (holder != null && texts(holder.itemView).contains(text)) {
                holder.itemView.performClick();
                idle();
                return holder.itemView;
            }
        }
        // Every row was checked without a match, so the test fails with an assertion.
        throw new AssertionError(text + " is not listed");
    }

    static Dialog latestDialog() {
        // Returns the dialog most recently shown, or null if none has been shown.
        return ShadowDialog.getLatestDialog();
    }

    static void clickDialogButton(int which) {
        Dialog dialog = latestDialog();
        // Handles both AlertDialog classes. Any other dialog type fails with a ClassCastException.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        else ((android.app.AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    static void clickPositive() {
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    static Purchase purchase() throws Exception {
        // Purchase's constructor parses this JSON and can throw, which is why the method declares
        // throws Exception.
        return new Purchase("{\"packageName\":\"com.re.huaweibandmaps\",\"productId\":\"unlock_features\",\"purchaseState\":1,"
                + "\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature");
    }

    // The turn arrow of the model images (a 96-pixel grid), drawn by Google Maps in its own size and colour
    private static final float[] RIGHT_TURN = {30, 90, 30, 30, 66, 30, 66, 16, 90, 40, 66, 64, 66, 50, 50, 50, 50, 90};

    static Bitmap arrow(boolean right) {
        // A new ARGB_8888 bitmap starts fully transparent, so only the arrow gets painted.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Path path = new Path();
        for (int i = 0; i < RIGHT_TURN.length; i += 2) {
            // Each pair of values is an x and a y on the 96-pixel grid, scaled to 64 pixels. For
            // example, 30 becomes 20 and 90 becomes 60. For a left turn, x is first mirrored as 96
            // minus x, so 30 becomes 66 and then 44.
            float x = (right ? RIGHT_TURN[i] : 96 - RIGHT_TURN[i]) * 64 / 96f, y = RIGHT_TURN[i + 1] * 64 / 96f;
            if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        Paint paint = new Paint();
        paint.setColor(Color.rgb(66, 133, 244));
        // The default paint style is fill, so the nine points are drawn as a closed, filled shape.
        new Canvas(bitmap).drawPath(path, paint);
        return bitmap;
    }

    /** A Google Maps navigation notification, as the listener receives it; null texts or arrow are left out. */
    static StatusBarNotification maps(String title, String subText, Bitmap arrow) {
        Notification.Builder builder = new Notification.Builder(app(), "navigation")
                .setSmallIcon(android.R.drawable.ic_dialog_map).setContentTitle(title).setSubText(subText);
        if (arrow != null) builder.setLargeIcon(arrow);
        // Package and op package are both the maps package. The notification has id 1, no tag, a
        // fixed uid, the current user and the current post time.
        return new StatusBarNotification(Constants.GOOGLE_MAPS_PACKAGE, Constants.GOOGLE_MAPS_PACKAGE, 1, null,
                10123, 0, builder.build(), Process.myUserHandle(), null, System.currentTimeMillis());
    }
}
