package com.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The editor as a user reaches it: the start screen's gallery button, then the app's picker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    EditorActivity editor;
    PhotoSortrView canvas;

    @Before
    public void openEditorFromStartScreen() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photos = new File(Environment.getExternalStorageDirectory(), "DCIM");
        photos.mkdirs();
        int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
        for (int i = 0; i < colors.length; i++) {
            Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            photo.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(new File(photos, "photo" + i + ".jpg"))) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View gallery = main.findViewById(R.id.galeryI);
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        editor = Robolectric.buildActivity(EditorActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        canvas = (PhotoSortrView) editor.findViewById(R.id.imageI);
    }

    /**
     * Answers the editor's pick request with the app's own picker: ticks the rows and presses Done,
     * or with no rows given, presses Back.
     */
    void pick(int... rows) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(200, request.requestCode);
        String picker = editor.getPackageManager().resolveActivity(request.intent, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(picker).asSubclass(Activity.class),
                new Intent(request.intent)).setup().get();
        if (rows == null) {
            activity.onBackPressed();
        } else {
            ListView list = (ListView) activity.findViewById(R.id.pickerList);
            assertEquals(3, list.getCount());
            for (int row : rows)
                list.performItemClick(list.getChildAt(row), row, row);
            activity.findViewById(R.id.doneB).performClick();
        }
        assertTrue(activity.isFinishing());
        shadowOf(editor).receiveResult(request.intent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    List<PhotoSortrView.Img> images() throws Exception {
        Field field = PhotoSortrView.class.getDeclaredField("mImages");
        field.setAccessible(true);
        return (List<PhotoSortrView.Img>) field.get(canvas);
    }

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
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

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
        pick();
        assertTrue(editor.isFinishing());
        openEditorFromStartScreen();
        pick((int[]) null);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void touchesDragScaleTurnAndSelectPhotos() throws Exception {
        pick(0, 1);
        PhotoSortrView.Img first = images().get(0);
        float x = first.getCenterX(), y = first.getCenterY();
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        PhotoSortrView.Img touched = images().get(1);
        assertEquals(R.drawable.remove_btnsel, drawableId(editor.findViewById(R.id.removeI)));
        float startX = touched.getCenterX(), startY = touched.getCenterY(), scale = touched.getScaleX();
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 20, y + 10));
        assertEquals(startX + 20, touched.getCenterX(), 0.01);
        assertEquals(startY + 10, touched.getCenterY(), 0.01);

        // A second finger 100 px to the right; both then turn a quarter and spread to 120 px.
        x += 20;
        y += 10;
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x, y, x + 100, y));
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 50, y - 60, x + 50, y + 60));
        assertEquals(scale * 1.2f, touched.getScaleX(), 0.001);
        assertEquals(Math.PI / 2, touched.getAngle(), 0.001);
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 50, y + 60));

        // Trackball click: stretch mode, where a horizontal spread scales only the width.
        editor.onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_CENTER, null);
        float scaleY = touched.getScaleY();
        x = touched.getCenterX();
        y = touched.getCenterY();
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 20, y - 20));
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x - 20, y - 20, x + 20, y + 20));
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 30, y - 20, x + 30, y + 20));
        assertEquals(scale * 1.2f * 1.5f, touched.getScaleX(), 0.001);
        assertEquals(scaleY, touched.getScaleY(), 0.001);
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 30, y + 20));

        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        assertEquals(R.drawable.remove_btn, drawableId(editor.findViewById(R.id.removeI)));
    }

    @Test
    public void removeTakesTheSelectedPhotoAway() throws Exception {
        pick(0, 1);
        PhotoSortrView.Img first = images().get(0);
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
        editor.findViewById(R.id.addI).performClick();
        pick(2);
        assertEquals(3, images().size());
        editor.findViewById(R.id.addI).performClick();
        pick((int[]) null);
        assertEquals(3, images().size());
        assertFalse(editor.isFinishing());
    }
}
