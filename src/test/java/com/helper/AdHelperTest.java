/*
 * Checks under Robolectric that the start screen's exit interstitial, read from the AdHelper got
 * for that activity, is loaded while the screen is resumed, unloaded once it stops, loaded again
 * when it comes back, and used up when Back closes the screen.
 */
package com.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dorrobex.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

    @Test
    public void startScreenReloadsTheExitAdOnResumeAndDropsItOnStop() {
        // Storage must read as mounted before setup() takes the activity through create, start and
        // resume.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AdHelper ads = AdHelper.getInstance(main.get());
        assertTrue(ads.exitInterstitial.isAdLoaded());
        main.pause().stop();
        assertFalse(ads.exitInterstitial.isAdLoaded());
        main.restart().start().resume();
        assertTrue(ads.exitInterstitial.isAdLoaded());

        main.get().onBackPressed();
        assertFalse(ads.exitInterstitial.isAdLoaded());
        assertTrue(main.get().isFinishing());
    }
}
