/*
 * Drives the photo card editor end to end under Robolectric with native graphics. Setup writes
 * three coloured JPEGs to DCIM, taps the start screen's gallery view and builds the editor from
 * the intent that tap started. Each test then answers the editor's pick request through pick(),
 * which runs the real picker activity and hands its result back, before it works the canvas,
 * panels, save, share and Back. Helpers read the canvas's private mImages list by reflection and
 * build multi-finger MotionEvents, so the tests depend on that field name and on sending events in
 * order: DOWN, POINTER_DOWN, MOVE, POINTER_UP, UP.
 */
package com.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorrobex.EditorActivity;
import com.dorrobex.MainActivity;
import com.dorrobex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The editor as a user reaches it: the start screen's gallery button, then the app's picker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    /**
     * These three are set again by every call of openEditorFromStartScreen, including calls from
     * inside a test, so they always refer to the newest editor.
     */
    ActivityController<EditorActivity> editorController;
    EditorActivity editor;
    /**
     * The editor's imageI view, which images() reads the photo state from.
     */
    PhotoSortrView canvas;

    /**
     * Tests that finish the editor call this again to get a new one; it rewrites the same three
     * file names, so the picker still lists exactly three rows.
     */
    @Before
    public void openEditorFromStartScreen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps its roots for the process; each test has a new external storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, hence setAccessible and get(null); the lookup throws
        // NoSuchFieldException if the support library renames it.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The write permission is granted up front so any runtime check for it finds it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photos = new File(Environment.getExternalStorageDirectory(), "DCIM");
        photos.mkdirs();
        // Three solid 300x200 pictures in red, green and blue, named photo0.jpg to photo2.jpg;
        // pick() asserts these three rows.
        int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
        for (int i = 0; i < colors.length; i++) {
            Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            photo.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(new File(photos, "photo" + i + ".jpg"))) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // setup() runs create, start and resume, so the start screen's views exist before the tap.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View gallery = main.findViewById(R.id.galeryI);
        // A raw DOWN/UP pair at (1,1) goes through dispatchTouchEvent, so a touch listener on the
        // view sees it, which performClick would bypass.
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // The started intent becomes the editor's launch intent, so the editor gets the same
        // extras as when the app starts it.
        editorController = Robolectric.buildActivity(EditorActivity.class, shadowOf(main).getNextStartedActivity());
        editor = editorController.setup().get();
        canvas = (PhotoSortrView) editor.findViewById(R.id.imageI);
    }

    /**
     * Answers the editor's pick request with the app's own picker: ticks the rows and presses Done,
     * or with no rows given, presses Back.
     */
    void pick(int... rows) throws Exception {
        // Takes the pending start-for-result, which must carry request code 200.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(200, request.requestCode);
        // The picker class is found by resolving the request's intent against the manifest, so the
        // test follows whatever activity the app registers for it.
        String picker = editor.getPackageManager().resolveActivity(request.intent, 0).activityInfo.name;
        // The picker is given a copy of the intent; the original request intent is the one handed
        // back to receiveResult below.
        Activity activity = Robolectric.buildActivity(Class.forName(picker).asSubclass(Activity.class),
                new Intent(request.intent)).setup().get();
        // pick() passes an empty array, which means Done with nothing ticked; only pick((int[])
        // null) gives null, which means Back.
        if (rows == null) {
            activity.onBackPressed();
        } else {
            ListView list = (ListView) activity.findViewById(R.id.pickerList);
            assertEquals(3, list.getCount());
            // Each row is clicked with its index as both position and id; getChildAt(row) needs
            // all three rows laid out.
            for (int row : rows)
                list.performItemClick(list.getChildAt(row), row, row);
            activity.findViewById(R.id.doneB).performClick();
        }
        // Both Done and Back must finish the picker before its result is passed on.
        assertTrue(activity.isFinishing());
        // The result code and data go back exactly as the picker set them, paired with the request
        // intent so the editor sees code 200.
        shadowOf(editor).receiveResult(request.intent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        // Runs work the editor posts after the result, so the callers' asserts see it.
        idle();
    }

    /**
     * Runs the tasks queued on the main looper now, so posted UI work has happened before the next
     * assert.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    List<PhotoSortrView.Img> images() throws Exception {
        Field field = PhotoSortrView.class.getDeclaredField("mImages");
        field.setAccessible(true);
        return (List<PhotoSortrView.Img>) field.get(canvas);
    }

    /**
     * One finger for each x,y pair, with pointer ids 0, 1 and so on; an odd trailing value is
     * dropped because n rounds down, e.g. five values give two pointers.
     */
    static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times, meta and button state, device, edge flags, source and flags are
        // all 0, and both precisions are 1.
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Gives the resource id the ImageView's current drawable was made from; used to tell the
     * remove button's selected and plain icons apart.
     */
    static int drawableId(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pickedPhotosAreLaidOnTheCanvas() throws Exception {
        pick(0, 2);
        assertEquals(2, images().size());
        for (PhotoSortrView.Img img : images())
            assertTrue(img.getDrawable() != null && img.getWidth() >= 125);
        assertFalse(editor.isFinishing());
    }

    @Test
    public void pickingNothingOrCancellingClosesTheEditor() throws Exception {
        // Done with nothing ticked must close the editor just as Back does.
        pick();
        assertTrue(editor.isFinishing());
        // A finished editor can't be reused, so a new one is opened from the start screen before
        // the Back case.
        openEditorFromStartScreen();
        pick((int[]) null);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void touchesDragScaleTurnAndSelectPhotos() throws Exception {
        pick(0, 1);
        // Touching the first image's centre selects it and moves it to the end of the list, so
        // index 1 now holds the touched image.
        PhotoSortrView.Img first = images().get(0);
        float x = first.getCenterX(), y = first.getCenterY();
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        PhotoSortrView.Img touched = images().get(1);
        // A selection switches the remove button to its highlighted icon.
        assertEquals(R.drawable.remove_btnsel, drawableId(editor.findViewById(R.id.removeI)));
        float startX = touched.getCenterX(), startY = touched.getCenterY(), scale = touched.getScaleX();
        // A one-finger move by (20,10) must move the centre by the same (20,10).
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 20, y + 10));
        assertEquals(startX + 20, touched.getCenterX(), 0.01);
        assertEquals(startY + 10, touched.getCenterY(), 0.01);

        // A second finger 100 px to the right; both then turn a quarter and spread to 120 px.
        x += 20;
        y += 10;
        // The pointer index 1 in the action bits marks finger 1, at (x+100, y), as the new one;
        // finger 0 stays where it was.
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x, y, x + 100, y));
        // The fingers go to (x+50, y-60) and (x+50, y+60): their distance goes from 100 to 120, so
        // the scale is x1.2, and the line between them turns from pointing right (0) to pointing
        // down (pi/2).
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 50, y - 60, x + 50, y + 60));
        assertEquals(scale * 1.2f, touched.getScaleX(), 0.001);
        assertEquals(Math.PI / 2, touched.getAngle(), 0.001);
        // Lifting the first finger: the other one drags on from where it is, without a jump.
        float centreX = touched.getCenterX();
        // POINTER_UP with no index bits lifts pointer 0, which leaves the finger at (x+50, y+60).
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, x + 50, y - 60, x + 50, y + 60));
        // This lone finger at (x+60, y+60) is 10 px right of the finger still down, so the centre
        // must move exactly 10 px, not jump to where the lifted finger was.
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 60, y + 60));
        assertEquals(centreX + 10, touched.getCenterX(), 0.01);
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 60, y + 60));

        // Trackball click: stretch mode, where a horizontal spread scales only the width.
        editor.onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_CENTER, null);
        float scaleY = touched.getScaleY();
        x = touched.getCenterX();
        y = touched.getCenterY();
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 20, y - 20));
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x - 20, y - 20, x + 20, y + 20));
        // The fingers go from (x-20, y-20) and (x+20, y+20) to (x-30, y-20) and (x+30, y+20): the
        // horizontal spread goes from 40 to 60, so the width scale is x1.5 on top of the earlier
        // 1.2, while the vertical spread stays 40 and the height scale stays put.
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 30, y - 20, x + 30, y + 20));
        assertEquals(scale * 1.2f * 1.5f, touched.getScaleX(), 0.001);
        assertEquals(scaleY, touched.getScaleY(), 0.001);
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 30, y + 20));

        // A touch at (1,1) is taken to hit no photo, which clears the selection and brings back
        // the plain remove icon.
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        assertEquals(R.drawable.remove_btn, drawableId(editor.findViewById(R.id.removeI)));
    }

    @Test
    public void removeTakesTheSelectedPhotoAway() throws Exception {
        pick(0, 1);
        PhotoSortrView.Img first = images().get(0);
        // DOWN and UP on the first image select it and move it to index 1, so remove must delete
        // that image and leave the other one.
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, first.getCenterX(), first.getCenterY()));
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, first.getCenterX(), first.getCenterY()));
        PhotoSortrView.Img selected = images().get(1);
        editor.findViewById(R.id.removeI).performClick();
        assertEquals(1, images().size());
        assertFalse(images().contains(selected));
    }

    @Test
    public void addPutsMorePhotosOnTheCardAndCancelKeepsIt() throws Exception {
        pick(0, 1);
        // Add asks the picker again. Done with row 2 adds a third photo to the two already placed,
        // and Back from this later pick keeps the card and the editor, unlike Back on the first
        // pick.
        editor.findViewById(R.id.addI).performClick();
        pick(2);
        assertEquals(3, images().size());
        editor.findViewById(R.id.addI).performClick();
        pick((int[]) null);
        assertEquals(3, images().size());
        assertFalse(editor.isFinishing());
    }

    void tapRow(int row) {
        HorizontalListView list = (HorizontalListView) editor.findViewById(R.id.bgListViewH);
        // Lets 100 ms of main-looper time pass so the horizontal list can lay out its children
        // before one of them is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View item = list.getChildAt(row);
        // x is the child's middle in list coordinates, and y assumes the child starts at the
        // list's top, so only rows already on screen can be tapped.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getHeight() / 2f;
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
    }

    @Test
    public void backgroundsPanelSetsTheCanvasBackground() throws Exception {
        pick(0);
        editor.findViewById(R.id.bgI).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bgsContainerR).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.saveI).getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.horizontalScrollView1).getVisibility());
        assertEquals(2, ((HorizontalListView) editor.findViewById(R.id.bgListViewH)).getChildCount());
        // Row 1 is tapped first, so the row-0 assert afterwards shows a change back rather than a
        // background left from before.
        tapRow(1);
        assertEquals(R.drawable.bg1, shadowOf(canvas.getBackground()).getCreatedFromResId());
        tapRow(0);
        assertEquals(R.drawable.bg, shadowOf(canvas.getBackground()).getCreatedFromResId());
    }

    @Test
    public void colorsPanelSetsTheCanvasColour() throws Exception {
        pick(0);
        editor.findViewById(R.id.bgColorI).performClick();
        // The count and the expected colour come from the same colors array, so the test follows
        // edits to that array.
        String[] colors = editor.getResources().getStringArray(R.array.colors);
        assertEquals(colors.length, ((HorizontalListView) editor.findViewById(R.id.bgListViewH)).getChildCount());
        tapRow(2);
        assertEquals(Color.parseColor(colors[2]), ((ColorDrawable) canvas.getBackground()).getColor());
    }

    @Test
    public void stickersPanelAddsAStickerAbovePhotos() throws Exception {
        pick(0);
        editor.findViewById(R.id.pinsI).performClick();
        tapRow(1);
        assertEquals(2, images().size());
        PhotoSortrView.Img sticker = images().get(1);
        // Selecting the photo puts it last in the list; the sticker is still the one hit first.
        PhotoSortrView.Img photo = images().get(0);
        // The empty PointInfo is passed as the touch point; the select only serves to reorder the
        // list.
        canvas.selectObject(photo, new MultiTouchController.PointInfo());
        // The sticker is moved onto the photo's centre at its own scale, so both cover the tested
        // point and the hit test must return the sticker.
        sticker.setPos(centred(sticker, photo));
        assertEquals(sticker, canvas.getDraggableObjectAtPoint(point(photo.getCenterX(), photo.getCenterY())));
    }

    static MultiTouchController.PositionAndScale centred(PhotoSortrView.Img img, PhotoSortrView.Img on) {
        MultiTouchController.PositionAndScale pos = new MultiTouchController.PositionAndScale();
        // Sets the other image's centre and a uniform scale taken from img's scaleX; the flags for
        // separate x/y scales and for the angle are false.
        pos.set(on.getCenterX(), on.getCenterY(), true, img.getScaleX(), false, 0, 0, false, 0);
        return pos;
    }

    static MultiTouchController.PointInfo point(float x, float y) {
        MultiTouchController.PointInfo point = new MultiTouchController.PointInfo();
        // Wraps a one-finger DOWN at (x,y) as the controller's PointInfo for hit tests.
        point.set(touch(MotionEvent.ACTION_DOWN, x, y));
        return point;
    }

    @Test
    public void closeAndBackLeaveThePanelForTheButtonBar() throws Exception {
        pick(0);
        View bar = editor.findViewById(R.id.horizontalScrollView1);
        // The bar is scrolled to 150 before a panel opens and to 0 while the panel is shown, so
        // the later 150 assert needs the editor to put back the offset the bar had when the panel
        // opened.
        bar.scrollTo(150, 0);
        // Pass 0 closes the panel with the close button and pass 1 with Back; Back on an open
        // panel must close only the panel, not the editor.
        for (int i = 0; i < 2; i++) {
            editor.findViewById(R.id.pinsI).performClick();
            bar.scrollTo(0, 0);
            if (i == 0)
                editor.findViewById(R.id.closeI).performClick();
            else
                editor.onBackPressed();
            idle();
            assertEquals(View.GONE, editor.findViewById(R.id.bgsContainerR).getVisibility());
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(View.VISIBLE, editor.findViewById(R.id.shareI).getVisibility());
            assertEquals(150, bar.getScrollX());
        }
        assertFalse(editor.isFinishing());
    }

    File cardsFolder() {
        // The editor's cards folder: a directory named after the package at the top of external
        // storage.
        return new File(Environment.getExternalStorageDirectory(), editor.getPackageName());
    }

    /**
     * Opens the save menu and clicks entry item: in the tests below, 0 saves the card and 1 sets
     * it as the wallpaper.
     */
    void chooseSaveItem(int item) {
        editor.findViewById(R.id.saveI).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void saveWritesATimeNamedJpegOfTheCardAndScansIt() throws Exception {
        pick(0, 1);
        chooseSaveItem(0);
        File[] saved = cardsFolder().listFiles();
        assertEquals(1, saved.length);
        // The name must be digits followed by .jpg, and the image must match the canvas size
        // exactly.
        assertTrue(saved[0].getName().matches("\\d+\\.jpg"));
        Bitmap card = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(canvas.getWidth(), card.getWidth());
        assertEquals(canvas.getHeight(), card.getHeight());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        assertEquals(editor.getString(R.string.messageSaved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsWallpaperCropsTheSavedCardThenSetsTheResult() throws Exception {
        pick(0);
        chooseSaveItem(1);
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        // The crop request uses code 555 and a content URI from the app's FileProvider authority,
        // so the crop app can read the card; its output extra is a plain file URI to
        // Background.jpg.
        assertEquals(555, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(editor.getPackageName() + ".provider", crop.intent.getData().getAuthority());
        Uri output = crop.intent.getParcelableExtra("output");
        assertEquals(new File(cardsFolder(), "Background.jpg").getPath(), output.getPath());

        // The test plays the crop app: it writes a 60x90 picture to the requested output and
        // returns OK, and the wallpaper must then have exactly that size.
        Bitmap cropped = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("crop", "true"));
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(editor)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(60, wallpaper.getWidth());
        assertEquals(90, wallpaper.getHeight());
    }

    @Test
    public void setAsWallpaperWithoutCropAppUsesTheStretchedCard() throws Exception {
        pick(0);
        // With activity checks on, the crop intent has no handler and starting it throws
        // ActivityNotFoundException, so the editor must set the card itself, stretched to its
        // display metrics.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        chooseSaveItem(1);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(editor)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(editor.metrics.widthPixels, wallpaper.getWidth());
        assertEquals(editor.metrics.heightPixels, wallpaper.getHeight());
    }

    @Test
    public void shareOpensTheInstalledAppsTargetsOrSaysItIsMissing() throws Exception {
        pick(0);
        // Only this one activity answers image/jpeg sends: share item 1 uses it, while item 0
        // finds nothing and must show the fb_not_installed message.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/jpeg"), twitter);

        editor.findViewById(R.id.shareI).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(100, chooser.requestCode);
        Intent target = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", target.getPackage());
        // .share.jpg is temporary: it must exist while the chooser (request 100) is open and be
        // gone once its result arrives.
        File shared = new File(cardsFolder(), ".share.jpg");
        assertEquals(Uri.fromFile(shared), target.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(shared.exists());
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertFalse(shared.exists());

        editor.findViewById(R.id.shareI).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(editor.getString(R.string.fb_not_installed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backAsksBeforeLeavingUnlessTheCardIsSaved() throws Exception {
        pick(0);
        editor.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.exitDialog), shadowOf(ask).getMessage().toString());
        // AlertDialog delivers button clicks as handler messages, so idle() is needed before
        // isFinishing shows the effect.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());

        openEditorFromStartScreen();
        pick(0);
        // Once the card is saved, Back finishes the editor at once, with no dialog.
        chooseSaveItem(0);
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void editorShowsItsBannerAndActionInterstitials() throws Exception {
        ViewGroup adView = (ViewGroup) editor.findViewById(R.id.adView);
        assertTrue(adView.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        pick(0);
        AdHelper ads = AdHelper.getInstance(editor);
        assertTrue(ads.actionInterstitial.isAdLoaded());
        // Opening a panel is the action that shows the interstitial; the pause and resume cycle
        // that follows is what loads it again.
        editor.findViewById(R.id.bgI).performClick();
        assertFalse(ads.actionInterstitial.isAdLoaded());
        editorController.pause().resume();
        assertTrue(ads.actionInterstitial.isAdLoaded());
    }
}
