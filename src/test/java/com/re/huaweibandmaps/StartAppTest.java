/*
 * Launches MainActivity the way the launcher does on a fresh install and checks that it asks to
 * start IntroductionActivity. It then builds that activity from the recorded intent and prints its
 * visible texts. It also draws the window into target/screenshot.png and checks that the watch
 * list has one row for each model in the constants.
 */
package com.re.huaweibandmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The app's start: MainActivity from the launcher, then the activity it starts. Prints its texts and saves target/screenshot.png. */
public class StartAppTest extends FreshInstall {

    @Test
    public void freshInstallShowsTheIntroductionWithTheWatchList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The shadow records the intent passed to startActivity but does not launch anything. That
        // is why the next step builds the activity itself.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroductionActivity.class.getName(), started.getComponent().getClassName());

        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class, started).setup().get();
        // Runs the posted work, such as list layout, before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = intro.getWindow().getDecorView();
        List<String> texts = Screens.texts(root);
        texts.forEach(System.out::println);

        // createBitmap throws if the window has zero width or height, so this relies on setup()
        // having laid the window out.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView watches = intro.findViewById(R.id.onboarding_2_watch_models_recycler_view);
        assertEquals(Constants.INSTANCE.getWATCH_MODELS_LIST().size(), watches.getAdapter().getItemCount());
        // Needs an exact, visible text, so the row must already be bound.
        assertTrue(texts.contains("Huawei Watch GT2 / Pro"));
    }
}
