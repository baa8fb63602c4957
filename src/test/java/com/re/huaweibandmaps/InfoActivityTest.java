/*
 * Opens the information screen as the main screen does, by building InfoActivity from the Intent
 * that the information row queued. It then checks the shown texts and the Intent each address row
 * starts.
 */
package com.re.huaweibandmaps;

import static com.re.huaweibandmaps.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 9: the information screen. */
public class InfoActivityTest extends FreshInstall {

    @Test
    public void informationRowShowsTheVersionAndAddressesThatOpenMailAndBrowser() {
        MainActivity main = Screens.startMain();
        tap(main, R.id.information_item);
        // setup runs create, start and resume, so the views are filled before their texts are
        // read.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        List<String> texts = Screens.texts(info);
        assertTrue(texts.contains("Version Beta 8.0.4"));
        assertTrue(texts.contains("developer@mail.example"));
        assertTrue(texts.contains("https://developer.example/apps/privacy"));

        // Each tap is checked against the next queued Intent. The mail row must start SENDTO with
        // a mailto URI, and the policy row must view the policy address.
        tap(info, R.id.info_developer_mail);
        Intent mail = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:developer@mail.example", mail.getDataString());
        tap(info, R.id.info_privacy_policy);
        assertEquals("https://developer.example/apps/privacy", shadowOf(info).getNextStartedActivity().getDataString());
    }
}
