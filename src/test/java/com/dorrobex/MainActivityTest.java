/*
 * Robolectric tests of the start screen. Each test builds MainActivity with a chosen
 * external-storage state. It then taps, answers permission requests or advances the paused
 * main-looper clock, and checks the fade overlay, the gallery button, the privacy link, the
 * native-ad carousel and back. Taps are synthetic down or up events at (1, 1), and timing is
 * driven by idling the looper rather than by waiting.
 */
package com.dorrobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lsjwzh.widget.recyclerviewpager.LoopRecyclerViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The storage state must be set before building, because setup runs the whole start-up
     * sequence at once.
     */
    private MainActivity start(String storageState) {
        ShadowEnvironment.setExternalStorageState(storageState);
        return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
    }

    static void tap(View view, int action) {
        // A single-pointer event at (1, 1) with zero times and no meta state. It goes through
        // dispatchTouchEvent, so the view's own touch handling sees it as a real press.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private static void idle(long millis) {
        // Advances the paused looper's clock and runs every task due by then; idle(0) runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startFadesTheOverlayThenShowsGalleryTitleAndBanner() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only create runs here, so the overlay and the hidden gallery button can be checked
        // before the fade starts.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        View loading = main.findViewById(R.id.loading);
        // A clickable overlay consumes taps, so the buttons beneath it can't be pressed while it
        // shows.
        assertTrue(loading.isClickable());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.galeryI).getVisibility());

        controller.start().resume().visible().windowFocusChanged(true);
        // 5000 ms is long enough for the fade and the work it posts.
        idle(5000);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.galeryI).getVisibility());
        View title = main.findViewById(R.id.titleI);
        assertEquals(View.VISIBLE, title.getVisibility());
        // Height follows width in a 400:720 ratio, so a width of 540 expects a height of 300; the
        // product is truncated to an int.
        assertEquals((int) (400 * (title.getLayoutParams().width / 720f)), title.getLayoutParams().height);
        // Exactly one child shows the banner was added once, not stacked.
        assertEquals(1, ((android.view.ViewGroup) main.findViewById(R.id.adView)).getChildCount());
    }

    @Test
    public void galleryButtonAsksForStorageThenOpensTheEditor() {
        MainActivity main = start(Environment.MEDIA_MOUNTED);
        ImageView gallery = (ImageView) main.findViewById(R.id.galeryI);
        tap(gallery, MotionEvent.ACTION_DOWN);
        // The drawable's source resource tells the pressed image on down from the normal one on
        // up.
        assertEquals(R.drawable.gallery_btnsel, shadowOf(gallery.getDrawable()).getCreatedFromResId());
        tap(gallery, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.gallery_btn, shadowOf(gallery.getDrawable()).getCreatedFromResId());
        // Without the permission, the up-tap requests it with code 101 instead of opening the
        // editor. The started list is cleared so the next check can only see an activity from the
        // granted tap.
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main).clearNextStartedActivities();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(gallery, MotionEvent.ACTION_DOWN);
        tap(gallery, MotionEvent.ACTION_UP);
        assertEquals(EditorActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryButtonWithoutStorageShowsTheStorageState() {
        MainActivity main = start(Environment.MEDIA_UNMOUNTED);
        // An up event alone triggers the action. The expected message is the resource text with
        // the raw storage state appended directly after it.
        tap(main.findViewById(R.id.galeryI), MotionEvent.ACTION_UP);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.external_storage_message) + Environment.MEDIA_UNMOUNTED,
                shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void permissionAnswerOpensTheEditorOrAsksAgain() {
        MainActivity main = start(Environment.MEDIA_MOUNTED);
        String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        // The result callback is called directly with code 101, as the system would call it after
        // the request.
        main.onRequestPermissionsResult(101, permissions, new int[] { PackageManager.PERMISSION_DENIED });
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission denied", shadowOf(dialog).getTitle().toString());
        // The positive button asks for the permission again; idle(0) lets any work it posted run
        // before the check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main).clearNextStartedActivities();

        // A granted answer opens the editor with no further tap.
        main.onRequestPermissionsResult(101, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(EditorActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyLinkIsUnderlinedAndOpensTheUrl() {
        MainActivity main = start(Environment.MEDIA_MOUNTED);
        TextView link = (TextView) main.findViewById(R.id.privacyPolicyTextView);
        // The underline comes from a paint flag, not from styled text.
        assertTrue((link.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        link.performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(main.getString(R.string.privacyUrl), browser.getDataString());
    }

    @Test
    public void nativeAdCarouselAdvancesLoopsBackAndPausesWhileStopped() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.windowFocusChanged(true).get();
        idle(5000);
        LoopRecyclerViewPager pager = (LoopRecyclerViewPager) main.findViewById(R.id.native_view);
        // The adapter must hold exactly nativeNo ads, the resource count that the carousel's pages
        // are checked against.
        int ads = main.getResources().getInteger(R.integer.nativeNo);
        assertEquals(ads, pager.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.nativeAdContainer).getVisibility());

        int start = pager.getCurrentPosition();
        int step = main.getResources().getInteger(R.integer.nativeScrollTime);
        idle(step);
        // Each nativeScrollTime interval advances one page. With 3 ads and a start of 2, the next
        // page is (2 + 1) % 3 = 0, which shows the carousel wraps.
        assertEquals((start + 1) % ads, pager.getCurrentPosition());
        // ads - 1 further steps complete the full circle back to the starting page.
        idle((long) step * (ads - 1));
        assertEquals(start, pager.getCurrentPosition());

        // While the activity is stopped the page stays put. After the restart, one interval again
        // advances one page, so the timer follows the lifecycle.
        controller.pause().stop();
        idle(step);
        assertEquals(start, pager.getCurrentPosition());
        controller.restart().start().resume();
        idle(step);
        assertEquals((start + 1) % ads, pager.getCurrentPosition());
    }

    @Test
    public void backLeavesTheApp() {
        MainActivity main = start(Environment.MEDIA_MOUNTED);
        assertFalse(main.isFinishing());
        // onBackPressed is called directly rather than through a key event.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
