/*
 * Drives the problem solver's diagnostic run from the main screen and checks the lines it lists in
 * the results view. Every test starts with run(). After that, a test either answers the run's two
 * follow-up dialogs or moves the main looper's clock past the countdown. Before the run, the first
 * test hands a maps notification to the listener, and the second saves a configuration with the
 * app inactive. The third test leaves the screen while the countdown is still going.
 */
package com.re.huaweibandmaps;

import static com.re.huaweibandmaps.Screens.arrow;
import static com.re.huaweibandmaps.Screens.clickDialogButton;
import static com.re.huaweibandmaps.Screens.clickPositive;
import static com.re.huaweibandmaps.Screens.tap;
import static com.re.huaweibandmaps.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import com.re.huaweibandmaps.model.Configuration;
import com.re.huaweibandmaps.services.NotificationListener;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 10: the problem solver's diagnostic run. */
public class ProblemSolverTest extends FreshInstall {

    /**
     * The order matters: the test item opens the screen that holds the run button, and the
     * positive click confirms the dialog that the run button opens. The visibility check makes
     * sure the run has started before a test goes on.
     */
    private static MainActivity run() {
        MainActivity main = Screens.startMain();
        tap(main, R.id.test_item);
        tap(main, R.id.problem_solver_run_button);
        clickPositive();
        assertEquals(View.VISIBLE, main.findViewById(R.id.problem_solver_progress).getVisibility());
        return main;
    }

    @Test
    public void aRunWithAMapsNotificationAndEveryAnswerYesFindsNoIssues() {
        NotificationListener service = Robolectric.buildService(NotificationListener.class).create().get();
        // The notification is posted before run() so it has already arrived when the run begins.
        // It carries a right-turn arrow and a sub text with a comma decimal in kilometres.
        service.onNotificationPosted(Screens.maps("200 m \u2013 Main Street", "12 min \u00b7 3,4 km \u00b7 14:35 arrival", arrow(true)));
        MainActivity main = run();
        // Each positive click answers yes to one of the run's two questions, in the order the run
        // asks them.
        clickPositive();
        clickPositive();
        List<String> results = texts(main.findViewById(R.id.problem_solver_results));
        assertEquals(List.of("No issues detected."), results);
    }

    @Test
    public void aRunThatTimesOutWithTheServiceOffListsTheProblems() throws Exception {
        Configuration configuration = Configuration.Companion.getDefaultConfiguration();
        configuration.setAppActive(false);
        Screens.save(configuration);
        MainActivity main = run();
        // Moves the paused main looper's clock 16 seconds ahead with no real waiting, so delayed
        // tasks come due and the countdown can end without a notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // Both negative clicks answer no, which adds the watch-side problem. containsAll ignores
        // both the order of the listed problems and any extra lines.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        List<String> results = texts(main.findViewById(R.id.problem_solver_results));
        assertTrue(results.containsAll(List.of("The service is off", "No Google Maps notification received",
                "Wrong unit of measure", "The test notification did not work on the watch")));
    }

    @Test
    public void leavingTheScreenDuringTheCountdownStopsIt() {
        MainActivity main = run();
        main.onBackPressed();
        // The back press comes before the countdown can end. The test item is checked only after
        // idling past the countdown, so a late step of the run would show up as a screen other
        // than the main list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(main.findViewById(R.id.test_item).isShown());
    }
}
