package com.re.huaweibandmaps;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts on a fresh install: Robolectric keeps the app's files from one test to the next. */
@RunWith(RobolectricTestRunner.class)
public abstract class FreshInstall {

    @Before
    public void forgetTheConfiguration() {
        Screens.configurationFile().delete();
    }
}
